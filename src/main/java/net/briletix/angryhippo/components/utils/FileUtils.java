/*
 * Small file helpers that swallow errors: reads and downloads return an empty string on failure,
 * writes print the stack trace, and every path is a plain string.
 */
package net.briletix.angryhippo.components.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {

  public static void writeFile(String path, String text) {
    try {
      File file = new File(path);
      // Parent folders are created first so writing into a new folder works; a bare file name has
      // no parent.
      if (file.getParentFile() != null) {
        file.getParentFile().mkdirs();
      }
      // Text passes through toSafeString, is encoded as UTF-8, and replaces any existing content.
      Files.write(file.toPath(), StringUtils.toSafeString(text).getBytes(StandardCharsets.UTF_8));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static String readFile(String path) {
    try {
      return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    } catch (Exception e) {
      return "";
    }
  }

  public static void deleteFile(String path) {
    new File(path).delete();
  }

  public static boolean fileExists(String path) {
    return new File(path).exists();
  }

  public static Drawable loadDrawable(String path) {
    // A missing file gives null rather than an exception.
    return fileExists(path) ? Drawable.createFromPath(path) : null;
  }

  public static String downloadFile(String url, Context context, String targetDir) {
    // The saved name is the URL's last path segment, so a URL ending in /a/icon.png saves as
    // icon.png inside targetDir.
    String name = StringUtils.lastSegment(url, "/");
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      // Any status other than 200 returns the empty string before targetDir is created.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return "";
      }
      new File(targetDir).mkdirs();
      try (InputStream in = connection.getInputStream()) {
        Files.copy(in, new File(targetDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
      return name;
    } catch (Exception e) {
      return "";
    }
  }
}

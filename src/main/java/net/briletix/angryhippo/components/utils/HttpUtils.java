/*
 * Sends form POSTs and plain GETs over HttpURLConnection and returns the response body as a UTF-8
 * string. An exception or any status other than 200 comes back as an empty string, so callers see
 * failure and an empty reply the same way.
 */
package net.briletix.angryhippo.components.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class HttpUtils {

  public static String postForm(String url, HashMap params) {
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      try (OutputStream out = connection.getOutputStream()) {
        // Sends the URL-encoded parameters as the request body, and closing the stream finishes it
        // before readBody asks for the response.
        out.write(buildQueryString(params).getBytes(StandardCharsets.UTF_8));
      }
      return readBody(connection);
    } catch (Exception e) {
      return "";
    }
  }

  public static String get(String url) {
    try {
      return readBody((HttpURLConnection) new URL(url).openConnection());
    } catch (Exception e) {
      return "";
    }
  }

  public static String buildQueryString(HashMap params) {
    StringBuilder sb = new StringBuilder();
    for (Object entry : params.entrySet()) {
      Map.Entry e = (Map.Entry) entry;
      if (sb.length() > 0) {
        sb.append('&');
      }
      // Keys and values are encoded separately, and a null becomes an empty string. For example
      // {a: "x y"} gives "a=x+y", and the HashMap's iteration order sets the order of the pairs.
      sb.append(URLEncoder.encode(StringUtils.toSafeString(e.getKey()), StandardCharsets.UTF_8))
        .append('=')
        .append(URLEncoder.encode(StringUtils.toSafeString(e.getValue()), StandardCharsets.UTF_8));
    }
    return sb.toString();
  }

  private static String readBody(HttpURLConnection connection) throws Exception {
    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
      return "";
    }
    try (InputStream in = connection.getInputStream()) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      // Copies the body in 8 KB chunks until read reports the end of the stream.
      for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
        out.write(buffer, 0, read);
      }
      return out.toString(StandardCharsets.UTF_8.name());
    }
  }
}

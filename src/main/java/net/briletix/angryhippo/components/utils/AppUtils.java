/*
 * Static helpers over the Android platform: app and OS version details, device model and memory,
 * network state, lookup of resource ids by name through reflection on a given class, raw XML
 * parsing, drawable caching from URLs and a random sampling check. The methods stand alone, except
 * that isInVersionRange uses randomInt and getMaxMemoryLabel uses getMaxMemoryMb. getResourceId,
 * getAppVersion and parseRawXml turn failures into -1, 0 and null instead of throwing.
 */
package net.briletix.angryhippo.components.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * General app-pertinent-only utils
 *
 */
public class AppUtils {

  /**
   * Stays 0 when the package cannot be found; otherwise it is StringUtils.parseFloatOrMinusOne
   * applied to versionName.
   */
  public static float getAppVersion(Context context) {
    float version = 0;
    
    try {
      version = StringUtils.parseFloatOrMinusOne(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
    } 
    catch (PackageManager.NameNotFoundException e) {
      // Ignore ...
    }
      
    return version;
  }
  
  /**
   * Reads the static int field named resName from cls; the argument to getInt is ignored for a
   * static field. Any failure, such as a missing field or a null class, gives -1.
   */
  public static int getResourceId(String resName, Context context, Class cls) {
    int id = -1;
    try {
      Field idField = cls.getDeclaredField(resName);
      id = idField.getInt(idField);
    }
    catch (Exception e) {
      id = -1; 
    }
    
    return id;
  }
  
  /**
   * The file name is the last "/" segment of the URL; a file already in targetDirectory is reused
   * and never downloaded again.
   */
  public static Drawable loadDrawable(String urlPath, Context context, String targetDirectory) {
    Drawable result = null;
    
    String targetFileName = StringUtils.lastSegment(urlPath, "/");
    
    if (targetFileName != "") {
    
      // Check to see if the file already exists
      File existingTargetFile = new File(targetDirectory + File.separator + targetFileName);
      if (!existingTargetFile.exists()) {
        // The name returned by downloadFile replaces the one taken from the URL and is used to
        // load the drawable.
        targetFileName = FileUtils.downloadFile(urlPath, context, targetDirectory);
      }

      if (targetFileName != "") {
        // At this point, we've either found an existing file, or downloaded one.
        result = FileUtils.loadDrawable(targetDirectory + File.separator + targetFileName);
      }
    }
    
    return result;
  }
    
  public static String getSdkVersion() {
    return StringUtils.intToString(android.os.Build.VERSION.SDK_INT);
  }

  /**
   * Unmatched densities keep the fallback, e.g. 213 gives "Unknown (213)".
   */
  public static String getDensityName(int density) {
    String res = "Unknown (" + density + ")";
    if (density == DisplayMetrics.DENSITY_TV) {
      res = "television";
    }
    else if (density == DisplayMetrics.DENSITY_XHIGH) {
      res = "extra high density (xdpi)";
    }
    else if (density == DisplayMetrics.DENSITY_HIGH) {
      res = "high density (hdpi)";
    }
    else if (density == DisplayMetrics.DENSITY_MEDIUM) {
      res = "medium density (mdpi)";
    }
    else if (density == DisplayMetrics.DENSITY_LOW) {
      res = "low density (ldpi)";
    }
    return res;
  }
    
  public static String toResourceName(String value) {
    return toResourceName(value, false);
    
  }
  
  /**
   * Lower-cases the text, drops everything from the last dot on unless keepExtension is set, and
   * turns spaces and hyphens into underscores, so "My Song-01.MP3" gives "my_song_01".
   */
  public static String toResourceName(String value, boolean keepExtension) {
    
    value = StringUtils.toSafeString(value).toLowerCase();
    
    if (!keepExtension) {
      value = StringUtils.substringBeforeLast(value, ".");
    }
    
    value = StringUtils.replace(value, " ", "_");
    value = StringUtils.replace(value, "-", "_");
    
    return value;
  }
  
  /**
   * Any failure, including a missing resource or malformed XML, returns null; try-with-resources
   * closes the stream whether parsing succeeds or not.
   */
  public static Document parseRawXml(int resId, Context context) {
    Document doc = null;
 
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();  
      DocumentBuilder db = dbf.newDocumentBuilder();

      try (InputStream inputStream = context.getResources().openRawResource(resId)) {
        doc = db.parse(inputStream);
      }
    }
    catch (Exception e) {
      // Ignore ...
    }

    return doc;
  }
    
  /**
   * 
   * @param max - exclusive - min is 0
   */
  public static int randomInt(int max) {
    long seed = new Random().nextLong();
    Random generator = new Random(seed);
    int randomInt = generator.nextInt(max);    
    return randomInt;
  }
  
  /**
   * Each test is an exact match, so SDK levels not listed fall back to "Unknown (level)".
   */
  public static String getAndroidVersionName() {
    String sdkVersionName = "Unknown (" + android.os.Build.VERSION.SDK_INT + ")";
    if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.BASE) {
      sdkVersionName = "BASE (1.0)";
    }
    if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.BASE_1_1) {
      sdkVersionName = "BASE (1.1)";
    }
    if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.CUPCAKE) {
      sdkVersionName = "CUPCAKE (1.5)";
    }
    if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.DONUT) {
      sdkVersionName = "DONUT (1.6)";
    }
    if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR) {
      sdkVersionName = "ECLAIR (2.0)";
    }
    if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_0_1) {
      sdkVersionName = "ECLAIR (2.0.1)";
    }
    if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
      sdkVersionName = "ECLAIR (2.1)";
    }
    if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
      sdkVersionName = "FROYO (2.2)";
    }
    if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD) {
      sdkVersionName = "GINGERBREAD (2.3)";
    }
    if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
      sdkVersionName = "GINGERBREAD_MR1 (2.3.3)";
    }
    if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB) {
      sdkVersionName = "HONEYCOMB (3.0)";
    }
    if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1) {
      sdkVersionName = "HONEYCOMB_MR1 (3.0.?)";
    }
    if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) {
      sdkVersionName = "HONEYCOMB_MR2 (3.0.?)";
    }
    if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      sdkVersionName = "ICE_CREAM_SANDWICH (4.0)";
    }
    if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
      sdkVersionName = "ICE_CREAM_SANDWICH_MR1 (4.0.?)";
    }
    if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.CUR_DEVELOPMENT) {
      sdkVersionName = "Android Future (pre-release dev)";
    }
    return sdkVersionName;
  }
  
  /**
   * True when either the Wi-Fi or the mobile network reports connected; other network types are
   * not checked, and a missing ConnectivityManager gives false.
   */
  public static boolean isNetworkAvailable(Context context) {
    
    ConnectivityManager cm =
      (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
  
    if (cm == null) return false;
    
    NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

    return (wifiInfo != null && wifiInfo.isConnected()) ||
           (mobileInfo != null && mobileInfo.isConnected());
  }
  
  /**
   * Takes "threshold:total", or just "total" with threshold 1, draws a number from 1 to total and
   * succeeds when it is at most threshold. So "3:10" is true for 1, 2 or 3, about 30% of calls,
   * and a total of 0 or less or empty input gives false.
   */
  public static boolean isInVersionRange(String range) {
    
    boolean result = false;
    
    if (!StringUtils.toSafeString(range).equals("")) {
      
      int total = 0;
      int threshold = 1;
      
      if (range.indexOf(":") == -1) {
        total = StringUtils.parseIntOrMinusOne(range);
      }
      else {
        total = StringUtils.parseIntOrMinusOne(StringUtils.substringAfterLast(range, ":"));
        threshold = StringUtils.parseIntOrMinusOne(StringUtils.substringBefore(range, ":"));
      }
      
      if (total > 0) {
        int randomInt = AppUtils.randomInt(total) + 1;
        if (randomInt <= threshold) result = true;
      }
    }
    
    return result;
  }

  public static String getDeviceModel() {
    return StringUtils.toSafeString(android.os.Build.MODEL);
  }

  public static String getManufacturer() {
    return StringUtils.toSafeString(android.os.Build.MANUFACTURER);
  }

  public static String getMaxMemoryLabel() { 
    return StringUtils.toSafeString(AppUtils.getMaxMemoryMb() + " MB");
  }
  
  public static int getMaxMemoryMb() {
    // 1048576 is 1024 × 1024 bytes; integer division drops the remainder, so 268435456 bytes gives
    // 256.
    return StringUtils.longToInt(Runtime.getRuntime().maxMemory() / 1048576L);
   }
  
}

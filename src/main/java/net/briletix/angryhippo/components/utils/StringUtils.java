/*
 * Null-tolerant string and number helpers. A null subject string is treated as empty, so lookups
 * return empty or the whole string instead of throwing. The parsers trim their input and fall back
 * to -1 or 0 when the text is not a number.
 */
package net.briletix.angryhippo.components.utils;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class StringUtils {

  public static String toSafeString(Object value) {
    return value == null ? "" : value.toString();
  }

  public static String between(String s, String open, String close) {
    s = toSafeString(s);
    int start = s.indexOf(open);
    if (start < 0) {
      return "";
    }
    // The search for close starts after the opener, so between("a[b]c", "[", "]") gives "b". A
    // missing opener or closer gives "".
    start += open.length();
    int end = s.indexOf(close, start);
    return end < 0 ? "" : s.substring(start, end);
  }

  public static String replace(String s, String find, String with) {
    return toSafeString(s).replace(find, with);
  }

  public static String intToString(int value) {
    return Integer.toString(value);
  }

  public static String floatToString(float value) {
    return Float.toString(value);
  }

  public static String boolToString(boolean value) {
    return Boolean.toString(value);
  }

  public static int parseIntOrMinusOne(String value) {
    return parseInt(value, true);
  }

  public static float parseFloatOrMinusOne(String value) {
    try {
      return Float.parseFloat(toSafeString(value).trim());
    } catch (NumberFormatException e) {
      return -1f;
    }
  }

  public static int parseInt(String value, boolean minusOneOnError) {
    try {
      return Integer.parseInt(toSafeString(value).trim());
    } catch (NumberFormatException e) {
      return minusOneOnError ? -1 : 0;
    }
  }

  public static boolean parseBoolean(String value) {
    String v = toSafeString(value).trim();
    // Only "true" and "yes" in any case, or exactly "1", count as true after trimming; "2" or "y"
    // give false.
    return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equals("1");
  }

  public static boolean isTruthy(Object value) {
    return value instanceof Boolean ? (Boolean) value : parseBoolean(toSafeString(value));
  }

  public static int intOrZero(Integer value) {
    return value == null ? 0 : value;
  }

  public static int floatToInt(float value) {
    return (int) value;
  }

  public static int longToInt(long value) {
    return (int) value;
  }

  public static boolean isEmpty(String value) {
    return value == null || value.length() == 0;
  }

  public static String trim(float value) {
    String s = floatToString(value);
    // Drops a trailing ".0", so 3.0f prints "3" and 3.5f stays "3.5". Exponent forms such as
    // "1.0E10" are left unchanged.
    return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
  }

  public static String substringBefore(String s, String sep) {
    s = toSafeString(s);
    int idx = s.indexOf(sep);
    return idx < 0 ? s : s.substring(0, idx);
  }

  public static String substringBeforeLast(String s, String sep) {
    s = toSafeString(s);
    int idx = s.lastIndexOf(sep);
    return idx < 0 ? s : s.substring(0, idx);
  }

  public static String substringAfterLast(String s, String sep) {
    s = toSafeString(s);
    int idx = s.lastIndexOf(sep);
    return idx < 0 ? "" : s.substring(idx + sep.length());
  }

  public static String lastSegment(String s, String sep) {
    s = toSafeString(s);
    int idx = s.lastIndexOf(sep);
    // Unlike substringAfterLast, a missing separator returns the whole string: ("a/b/c", "/")
    // gives "c" and ("abc", "/") gives "abc".
    return idx < 0 ? s : s.substring(idx + sep.length());
  }

  public static int countOccurrences(String s, String sub) {
    s = toSafeString(s);
    int count = 0;
    // Each search resumes after the previous match, so matches never overlap: "aaaa" holds "aa"
    // twice. An empty sub counts as 0.
    for (int idx = s.indexOf(sub); idx >= 0 && sub.length() > 0; idx = s.indexOf(sub, idx + sub.length())) {
      count++;
    }
    return count;
  }

  public static ArrayList<String> split(String s, String delim, boolean keepEmpty) {
    ArrayList<String> items = new ArrayList<String>();
    // Pattern.quote makes delim literal, and the -1 limit keeps trailing empties. So ("a,,b,",
    // ",") gives [a, "", b, ""] with keepEmpty and [a, b] without it.
    for (String item : toSafeString(s).split(Pattern.quote(delim), -1)) {
      if (keepEmpty || item.length() > 0) {
        items.add(item);
      }
    }
    return items;
  }
}

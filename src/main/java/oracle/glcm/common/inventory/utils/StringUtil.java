/*
 * Helpers for blank-string checks and for joining lists of strings with a separator while skipping
 * blank entries.
 */
package oracle.glcm.common.inventory.utils;

import java.util.List;
import java.util.regex.Pattern;

public class StringUtil {
  private static final String EMPTY_STR = "";
  private static final String KEYSEP = "_";

  /**
   * Checks null or empty.
   */
  public static boolean isNullOrEmpty(String str) {
    if ((str == null) || (str.trim().length() < 1)) {
      return true;
    }
    return false;
  }
  
  public static String getString(List<String> strs) {
    return getString(strs, KEYSEP);
  }

  public static String getString(List<String> strs, String separator) {
    String retVal = EMPTY_STR;
    if (strs == null || strs.isEmpty()) {
      return retVal;
    }

    if (separator == null) {
      separator = KEYSEP;
    }

    // Each kept entry gets the separator in front, and the first separator is removed afterwards,
    // so [a, null, b] with "_" builds "_a_b" and returns "a_b".
    for (String str : strs) {
      if (!isNullOrEmpty(str)) {
        retVal += (separator + str);
      }
    }

    // strip the leading separator
    retVal = retVal.replaceFirst(Pattern.quote(separator), "");

    return retVal;
  }
}

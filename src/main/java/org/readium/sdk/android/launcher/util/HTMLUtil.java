/*
 * Inserts a snippet right after the first opening head tag of an HTML string. It returns the input
 * unchanged when either string is null or empty, or when no tag matches.
 */
package org.readium.sdk.android.launcher.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTMLUtil {

  public HTMLUtil() {
  }

  public static String htmlByInjectingIntoHead(String paramString1,
      String paramString2)
  {
    if (paramString1 != null && paramString1.length() != 0 && paramString2 != null
        && paramString2.length() != 0)
    {
      Matcher localMatcher = Pattern.compile("<head[^>]*>").matcher(paramString1);
      if (localMatcher.find()) {
        // end() is the index just past '>', so for "<html><head lang=x>" the snippet starts at
        // index 19.
        int start = localMatcher.end();
        return new StringBuilder(paramString1).insert(start, paramString2).toString();
      }
    }
    return paramString1;
  }
}

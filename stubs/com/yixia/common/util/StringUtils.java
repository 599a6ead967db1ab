/* Stand-in for the Yixia SDK's com.yixia.common.util.StringUtils (not served). */
package com.yixia.common.util;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}

/* Stand-in for the Yixia VCamera recorder's com.yixia.camera.util.StringUtils (not served). */
package com.yixia.camera.util;

public class StringUtils {

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}

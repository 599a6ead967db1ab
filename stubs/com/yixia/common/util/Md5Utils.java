/* Stand-in for the Yixia SDK's com.yixia.common.util.Md5Utils (not served): a file's MD5 hex. */
package com.yixia.common.util;

import com.yixia.camera.util.FileUtils;

import java.io.File;

public class Md5Utils {

    public static String calculateMD5(File file) {
        return FileUtils.calculateMD5(file);
    }
}

/* Stand-in for the Yixia VCamera recorder's com.yixia.camera.VCamera (not served): where recordings are kept. */
package com.yixia.camera;

import java.io.File;

public class VCamera {

    private static String videoCachePath = System.getProperty("java.io.tmpdir") + File.separator + "vcamera" + File.separator;

    public static String getVideoCachePath() {
        return videoCachePath;
    }
}

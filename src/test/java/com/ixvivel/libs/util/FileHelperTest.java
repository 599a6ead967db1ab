/*
 * Checks that copyFile returns -2 when the source does not exist and creates no target file.
 * External storage is reported as mounted, with 100000 blocks registered, so the missing source is
 * the only cause of failure left.
 */
package com.ixvivel.libs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

    @Test
    public void copyingAMissingFileFailsAndLeavesNoTarget() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();

        assertEquals(-2, FileHelper.copyFile(new File(dir, "missing.jpg").getPath(), dir.getPath(), "copy.jpg"));
        // A target opened before the source was read would fail this check even with the right
        // return code.
        assertFalse(new File(dir, "copy.jpg").exists());
    }
}

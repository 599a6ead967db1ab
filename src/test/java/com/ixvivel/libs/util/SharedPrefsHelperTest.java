/*
 * Writes a value with setEncryptString and reads it back with getEncryptString under the same key.
 * The default "none" differs from the stored value, so a read that falls back to the default
 * fails.
 */
package com.ixvivel.libs.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPrefsHelperTest {

    @Test
    public void anEncryptedStringReadsBackUnderItsKey() throws Exception {
        SharedPrefsHelper prefs = SharedPrefsHelper.make(RuntimeEnvironment.getApplication());
        prefs.setEncryptString("token", "t-1");
        assertEquals("t-1", prefs.getEncryptString("token", "none"));
    }
}

/*
 * Checks DesCipher both ways: encoded text must decode back to its input, and a fixed input must
 * encode to a fixed Base64 string. For input that is not cipher text, decodeValue must give an
 * empty string instead of throwing.
 */
package com.ixvivel.libs.crypto;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DesCipherTest {

    @Test
    public void encodeThenDecodeGivesTheText() throws Exception {
        // The Chinese nickname makes the round trip cover non-ASCII characters as well as the JSON
        // quotes.
        String text = "{\"nickname\":\"小明\",\"token\":\"t-1\"}";
        assertEquals(text, DesCipher.decodeValue(DesCipher.encode(text)));
    }

    /** Vector from openssl des-cbc with SecretUtil's key (first 8 bytes) and IV: a wrong key, IV or mode differs. */
    @Test
    public void encodeMatchesDesCbcWithTheSecretKeyAndIv() throws Exception {
        assertEquals("M2y2RZ0FiUYWR7qqbdkpOA==", DesCipher.encode("{\"uid\":\"42\"}"));
    }

    @Test
    public void undecodableTextGivesEmpty() {
        // For this input the failure stays inside decodeValue, so a caller sees an empty string
        // and no exception.
        assertEquals("", DesCipher.decodeValue("not-cipher-text"));
    }
}

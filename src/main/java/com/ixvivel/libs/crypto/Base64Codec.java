/*
 * Static Base64 helpers; encode and decode both use NO_WRAP, so they round-trip single-line
 * strings.
 */
package com.ixvivel.libs.crypto;

import android.util.Base64;

/**
 * Base64 编解码(不换行)，DesCipher 用
 */
public class Base64Codec {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.NO_WRAP);
    }
}

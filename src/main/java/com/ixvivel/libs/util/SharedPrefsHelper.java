/*
 * Wraps one private SharedPreferences file in a lazily created process-wide singleton with typed
 * getters and setters plus an encoded-string pair. Every setter writes with commit, so it blocks
 * until the write finishes and returns whether it succeeded. setEncryptString and getEncryptString
 * both run the key through DesCipher.encode, so their entries are not found by plain getStringData
 * with the original key.
 */
package com.ixvivel.libs.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvivel.libs.crypto.DesCipher;

public class SharedPrefsHelper {
    private SharedPreferences prefs;
    /**
     * Read only when the singleton is built, so changing it after the first make call does not
     * change the file used.
     */
    public static String preferenceName = "sharedPreference";
    private static volatile SharedPrefsHelper instance;

    private SharedPrefsHelper(Context context) {
        prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking over the volatile instance: only the Context from the first call is
     * used, and later calls return the same object whatever Context they pass.
     */
    public static SharedPrefsHelper make(Context context) {
        if (instance == null) {
            synchronized (SharedPrefsHelper.class) {
                if (instance == null) {
                    instance = new SharedPrefsHelper(context);
                }
            }
        }
        return instance;
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public Boolean getBooleanData(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * 获取加密的对象
     */
    public String getEncryptString(String key, String defaultValue) throws Exception {
        // A missing entry gives defaultValue. The key is looked up in the encoded form that
        // setEncryptString stores it under; any exception from encoding reaches the caller.
        String str = getStringData(DesCipher.encode(key), null);
        if (str == null) {
            return defaultValue;
        } else {
            // A stored empty string is returned as is, without decoding.
            if ("".equals(str)) {
                return str;
            }
            return DesCipher.decodeValue(str);
        }
    }

    /**
     * defaultFloat is unboxed for getFloat, so it must not be null; the same holds for
     * defaultValue in getLongData.
     */
    public Float getFloatData(String key, Float defaultFloat) {
        return prefs.getFloat(key, defaultFloat);
    }

    public int getIntData(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLongData(String key, Long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    /**
     * Exposes the underlying preferences, so writes made through it land in the same file this
     * helper reads.
     */
    public SharedPreferences getSp() {
        return prefs;
    }

    public String getStringData(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public Boolean remove(String key) {
        return prefs.edit().remove(key).commit();
    }

    public Boolean setBooleanData(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    /**
     * 加密保存对象
     */
    public Boolean setEncryptString(String key, String value) throws Exception {
        return setStringData(DesCipher.encode(key),
                DesCipher.encode(value));
    }

    public Boolean setFloatData(String key, float value) {
        return prefs.edit().putFloat(key, value).commit();
    }

    public Boolean setIntData(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public Boolean setLongData(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    public Boolean setStringData(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }
}

/*
 * Encrypts strings with DES in CBC mode with PKCS5 padding and returns the ciphertext through
 * Base64Codec.encode; decodeValue reverses this. The key and IV are static strings taken from
 * SecretUtil.INSTANCE when the class loads, and setDesKeyAndVi can replace them. Every call in the
 * process shares that one pair.
 */
package com.ixvivel.libs.crypto;

import com.ixvivel.libs.secret.SecretUtil;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher {
    /**
     * DESKeySpec reads the first 8 bytes of this string and throws if there are fewer than 8.
     */
    private static String desKey = SecretUtil.INSTANCE.getKeyStr();
    /**
     * For DES in CBC mode these bytes must be exactly 8, or cipher init throws.
     */
    private static String desIv = SecretUtil.INSTANCE.getVi();

    /**
     * Builds a new key and Cipher on every call, so no cipher state is kept between calls. Any
     * failure is rethrown wrapped in a plain Exception.
     */
    private static String encryptBytes(byte[] data)
            throws Exception {
        try {
            DESKeySpec keySpec = new DESKeySpec(desKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);
            Cipher localCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(desIv.getBytes());
            localCipher.init(Cipher.ENCRYPT_MODE, key, iv);
            return Base64Codec.encode(localCipher.doFinal(data));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Takes the key as a parameter but always uses the static IV. With a wrong key, doFinal
     * usually fails its padding check and throws.
     */
    private static byte[] decryptBytes(String keyStr, byte[] data)
            throws Exception {
        try {
            DESKeySpec keySpec = new DESKeySpec(keyStr.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);

            Cipher localCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(desIv.getBytes());
            localCipher.init(Cipher.DECRYPT_MODE, key, iv);
            return localCipher.doFinal(data);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Returns an empty string on any failure, such as bad Base64 input, a wrong key or IV, or bad
     * padding. Callers cannot tell a failure apart from an encrypted empty string.
     */
    public static String decodeValue(String value) {
        try {
            byte[] bytes = decryptBytes(desKey, Base64Codec.decode(value));
            return new String(bytes);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * getBytes here and new String in decodeValue both use the platform default charset. Text
     * round-trips only when both sides use the same charset.
     */
    public static String encode(String value) throws Exception {
        return encryptBytes(value.getBytes());
    }

    /**
     * Replaces both static values for all later encode and decodeValue calls. Text encrypted with
     * the old pair then decodes to an empty string.
     */
    public static void setDesKeyAndVi(String key, String iv) {
        desKey = key;
        desIv = iv;
    }
}

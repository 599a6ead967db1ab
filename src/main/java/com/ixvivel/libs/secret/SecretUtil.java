/*
 * Single enum instance supplying the DES key and CBC vector strings that DesCipher reads.
 */
package com.ixvivel.libs.secret;

/**
 * DES 密钥与向量的来源(DesCipher 读取)。值是占位；DesCipher.setDesKeyAndVi 可在运行时改用其他值。
 */
public enum SecretUtil {

    INSTANCE;

    /** DES 密钥，至少 8 字节(只用前 8 字节) */
    public String getKeyStr() {
        return "DES_KEY_PLACEHOLDER";
    }

    /** CBC 向量，8 字节 */
    public String getVi() {
        return "IV_PLACE";
    }
}

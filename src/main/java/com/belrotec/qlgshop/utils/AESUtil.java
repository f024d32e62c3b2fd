package com.belrotec.qlgshop.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 解密推荐码：AES/ECB/PKCS5Padding, key = the UTF-8 bytes of a 16-character key, ciphertext
 * in Base64.
 */
public class AESUtil {

    private static final String KEY = "QlgShopRefCode16";

    public static String getKey() {
        return KEY;
    }

    /**
     * 解密 Base64 密文，返回 UTF-8 明文
     */
    public static String Decrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(plain, "UTF-8");
    }
}

/*
 * Hashes a string's UTF-8 bytes with SHA-1 and formats the 20-byte digest as 40 lowercase hex
 * characters.
 */
package com.bridalia.app.v4.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具
 */
public class DecriptUtil {

    /**
     * 字符串（UTF-8）的SHA-1摘要，40位小写十六进制
     */
    public static String SHA1(String decript) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = digest.digest(decript.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xff keeps negative bytes from sign-extending, e.g. byte -1 becomes
                // 255 and prints as ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Hashes UTF-8 text with MD5 and returns lowercase hex, either the full 32 characters or the
 * middle 16.
 */
package com.example.administrator.zhongyi.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encrypts {

    /**
     * 32位小写MD5
     */
    public static String MD5StrLower32(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0-255, so each byte gives exactly
                // two hex digits; for example, -1 becomes "ff".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 16位小写MD5（32位的中间16位）
     */
    public static String MD5StrLower16(String text) {
        // Characters 8 to 23 of the 32-character hex string, which is digest bytes 4 to 11.
        return MD5StrLower32(text).substring(8, 24);
    }
}

/*
 * Hashes a string to a hex text digest.
 */
package com.base.sdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestHelper {

    /** Lower-case hex MD5 of the UTF-8 bytes of text. */
    public static String digestHex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes the byte unsigned and %02x pads to two digits, so byte
                // -1 gives "ff" and byte 5 gives "05"; the 16 digest bytes yield 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Both checked exceptions are wrapped unchecked, since every Java platform must
            // provide MD5 and UTF-8.
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the maker's utility library: the reversible encoding of the stored server password.
package com.welvitro.util;

import java.security.GeneralSecurityException;

/**
 * Here the stored form is plain hexadecimal of the bytes, in both directions: it keeps the
 * password out of plain sight in the preferences but is not encryption.
 */
public class Hashing {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Hashing() {
    }

    /**
     * The hex form of the data. {@code encrypt} tells the direction (true: password bytes to the
     * stored form; false: stored bytes back to the password's hex form); both are the same here.
     */
    public static String getSecureHash(byte[] data, boolean encrypt) throws GeneralSecurityException {
        StringBuilder result = new StringBuilder(data.length * 2);
        for (byte b : data) {
            result.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
        }
        return result.toString();
    }

    public static byte[] getBytesFromHex(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }
}

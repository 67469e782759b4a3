/*
 * Joins two byte arrays into a new array.
 */
package com.fenlalix.benegearble.benegear.utils;

/**
 * Byte array helpers.
 */
public class BytesUtils {

    /**
     * Concatenation with data1 first.
     */
    public static byte[] addBytes(byte[] data1, byte[] data2) {
        byte[] data3 = new byte[data1.length + data2.length];
        System.arraycopy(data1, 0, data3, 0, data1.length);
        // The second copy starts at data1.length, so [1,2] plus [3] gives [1,2,3].
        System.arraycopy(data2, 0, data3, data1.length, data2.length);
        return data3;
    }
}

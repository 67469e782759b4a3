package com.fenlalix.benegearble.benegear.utils;

/**
 * Hex conversions used to decode advertising and stored data.
 */
public class BinaryConversionUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Two lower-case hex digits of the unsigned byte, zero-padded: 0x05 gives "05", -1 gives "ff".
     */
    public static String byteToHex(byte b) {
        return new String(new char[]{HEX_DIGITS[(b >> 4) & 0x0F], HEX_DIGITS[b & 0x0F]});
    }

    /**
     * Reads up to 8 hex digits of either case. Eight digits of 0x80000000 or more wrap to the
     * negative int with the same 32 bits.
     */
    public static int hexStrToInt(String hex) {
        return (int) Long.parseLong(hex, 16);
    }

    /**
     * Reads up to 15 hex digits of either case.
     */
    public static long hexStrToLong(String hex) {
        return Long.parseLong(hex, 16);
    }
}

package com.fenlalix.benegearble.benegear.utils;

/**
 * Decodes the wave parameters read from 197A2AA3 for the live wave read. Each method takes one
 * nibble as a 4-character binary string; v below is its value (Integer.parseInt(s, 2)).
 * <ul>
 * <li>getDR (high nibble of byte 0), samples per second: 125 &lt;&lt; v for v 0..4, so
 * 125, 250, 500, 1000, 2000 ("0001" gives 250).</li>
 * <li>getG (low nibble of byte 0), gain: {1, 2, 4, 6, 8, 12, 24}[v] for v 0..6.</li>
 * <li>getNB (high nibble of byte 1), bits per sample: 16 for v 0, otherwise v (the device sends 14
 * for 14-bit samples).</li>
 * <li>getBitchMemoryDataCount (the same nibble), samples in the 18 payload bytes of a 20-byte
 * packet: 144 / getNB.</li>
 * </ul>
 * Any other value, or a string that is not a binary nibble, gives -1 (never 0, since the gain is
 * a divisor).
 */
public class WaveParamUtils {

    private static final int[] GAINS = {1, 2, 4, 6, 8, 12, 24};

    public static int getDR(String s) {
        int v = nibble(s);
        return v >= 0 && v <= 4 ? 125 << v : -1;
    }

    public static int getG(String s) {
        int v = nibble(s);
        return v >= 0 && v < GAINS.length ? GAINS[v] : -1;
    }

    public static int getNB(String s) {
        int v = nibble(s);
        if (v < 0) {
            return -1;
        }
        return v == 0 ? 16 : v;
    }

    public static int getBitchMemoryDataCount(String s) {
        int nb = getNB(s);
        return nb > 0 ? 144 / nb : -1;
    }

    /**
     * The value of a 4-character binary string, or -1 if it is not one.
     */
    private static int nibble(String s) {
        if (s == null || !s.matches("[01]{4}")) {
            return -1;
        }
        return Integer.parseInt(s, 2);
    }
}

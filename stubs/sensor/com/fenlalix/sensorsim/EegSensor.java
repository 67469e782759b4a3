/*
 * Stands in for the BeneGear sensor hardware: the EEG headset. It advertises its focus, attention,
 * battery and band powers, keeps its control/focus/power levels (*TH…, *READ_EL#) and its name
 * (*DN=, *EN=), streams live waves on 2AA1 and its stored EEG records on 5AA1.
 */
package com.fenlalix.sensorsim;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.IntUnaryOperator;

public class EegSensor extends SimSensor {
    /** Advertising layouts: one UUID with "bab01" (current), one with "bab03" (second focus), the old 2- and 3-UUID ones. */
    public static final int BAB01 = 1, BAB03 = 3, OLD2 = 2, OLD3 = 4;
    static final String[] FOCUS_CODES = {"0010", "0030", "0060", "0080"};

    public int layout = BAB01;
    /** bab01 with the extended record (band powers and the name's tail after the first 10 bytes). */
    public boolean extended = true;
    /** bab01 followed by the service UUID in the advert's UUID list (fits without the extended record). */
    public boolean withService;
    public int modeVersion = 2, carOrder, speed, focus, focus2, attention, attentionLevel, eyeDirection, battery = 90;
    public int alpha, beta, gamma;
    /** delta, theta, alphaLow, alphaMid, alphaHigh, betaLow, betaMid, betaHigh, gamma. */
    public int[] bands = new int[9];
    /** Level codes as the device holds them: control (2), focus threshold (4), power (1). */
    public String levels = "02" + "0060" + "3";
    /** Part of the name set by *EN= (advertised in the extended record). */
    public String nameTail = "";
    /** Wave parameters declared on 2AA3, as nibbles: density DR = 125 << dr, gain index g, bits per sample nb (0 means 16). */
    public int dr = 1, g = 3, nb = 14;
    /** Live wave: raw sample k (stays within nb bits). */
    public IntUnaryOperator wave = k -> (int) Math.round(1000 * Math.sin(2 * Math.PI * 10 * k / (double) rate()));
    private int sample, packet;

    public EegSensor(String mac, String name) {
        super(mac, name, "BeneGear", "EEG", "EEG-" + mac.substring(12).replace(":", ""), "H1.0", "1.1.b");
    }

    /** Focus level 1..4 from the focus threshold the device holds (0 if unknown). */
    public int focusLevel() {
        return Arrays.asList(FOCUS_CODES).indexOf(levels.substring(2, 6)) + 1;
    }

    public int rate() {
        return 125 << dr;
    }

    public int bits() {
        return nb == 0 ? 16 : nb;
    }

    @Override
    String advertisedName() {
        return name != null && layout == BAB01 && extended ? name.substring(0, name.length() - nameTail.length()) : name;
    }

    @Override
    byte[] advert() {
        if (layout == OLD2 || layout == OLD3) {
            String marker = String.format("eada0c41000000%02x0000000000000000", battery);
            String data = String.format("%02x%02x%02x%06x%02x%06x%06x%06x", carOrder, speed, attentionLevel, attention,
                    eyeDirection, alpha, beta, gamma);
            byte[] first = layout == OLD3 ? ad(0x03, new byte[]{(byte) 0xF0, (byte) 0xFF}) : new byte[0];
            return cat(FLAGS, first, uuids(marker, data), nameAd(name));
        }
        if (layout == BAB03) {
            String u = String.format("0000%02x000000000000000000%02xebab03", focus2 & 0xFF, focus2 >> 8);
            return cat(FLAGS, uuids(u), nameAd(name));
        }
        String u = String.format("%02x%02x%02x%06x%02x0000%02x%02x%02x%02xebab01", carOrder, speed, focus & 0xFF,
                attention, eyeDirection, battery, focusLevel(), modeVersion, focus >> 8);
        byte[] base = cat(withService ? uuids(u, SERVICE_HEX) : uuids(u), nameAd(advertisedName()));
        if (!extended) {
            return cat(FLAGS, base);
        }
        // The extended record sits at byte 30: the advert data is padded to 30 bytes first.
        byte[] head = base.length + FLAGS.length <= 30 ? cat(FLAGS, base) : base;
        byte[] rec = new byte[62];
        System.arraycopy(head, 0, rec, 0, head.length);
        rec[30] = 0x1F;
        rec[31] = (byte) 0xFF;
        rec[32] = 0x58;
        rec[33] = 0x05;
        for (int i = 0; i < 9; i++) {
            le(rec, 35 + 2 * i, 2, bands[i]);
        }
        byte[] tail = nameTail.getBytes(StandardCharsets.UTF_8);
        rec[53] = (byte) Math.min(tail.length, 8);
        System.arraycopy(tail, 0, rec, 54, rec[53]);
        return rec;
    }

    @Override
    byte[] answer(String id) {
        if (id.equals("2AA3")) {
            return new byte[]{(byte) (dr << 4 | g), (byte) (nb << 4)};
        }
        if (id.equals("5AA2")) {
            return ("*TH" + levels).getBytes(StandardCharsets.US_ASCII);
        }
        return super.answer(id);
    }

    @Override
    void command(Link l, String id, byte[] v, String s) {
        if (!id.equals("5AA2")) {
            return;
        }
        if (s.startsWith("*TH") && s.length() == 10) {
            levels = s.substring(3);
        } else if (s.startsWith("*DN=")) {
            name = new String(v, 4, v.length - 4, StandardCharsets.UTF_8);
            nameTail = "";
        } else if (s.startsWith("*EN=")) {
            String head = name.substring(0, name.length() - nameTail.length());
            nameTail = new String(v, 4, v.length - 4, StandardCharsets.UTF_8);
            name = head + nameTail;
        }
    }

    @Override
    void subscribed(Link l, UUID u, boolean on) {
        if (on && u.equals(WAVE)) {
            air.post(new Runnable() {
                @Override
                public void run() {
                    if (l.on.contains(WAVE) && l.up()) {
                        push(l, WAVE, wavePacket());
                        air.postDelayed(this, 1000L * (144 / bits()) / rate());
                    }
                }
            });
        }
    }

    /** One wave notification: a packet counter, the sample count, then 144 bits of samples (MSB first). */
    byte[] wavePacket() {
        int n = 144 / bits();
        byte[] b = new byte[20];
        b[0] = (byte) packet++;
        b[1] = (byte) n;
        for (int i = 0, bit = 16; i < n; i++) {
            int v = wave.applyAsInt(sample++);
            for (int j = bits() - 1; j >= 0; j--, bit++) {
                if ((v >> j & 1) != 0) {
                    b[bit / 8] |= (byte) (0x80 >> (bit % 8));
                }
            }
        }
        return b;
    }

    /** Stores one EEG record: samples of 11 values (delta … gamma, thinking, focus), intervalMs apart. */
    public void storeWaves(long startMs, int intervalMs, int[]... samples) {
        byte[] p = new byte[22 * samples.length];
        for (int i = 0; i < samples.length; i++) {
            for (int j = 0; j < 11; j++) {
                le(p, 22 * i + 2 * j, 2, samples[i][j]);
            }
        }
        store("*eeg_read#", new Record(65, 22, startMs, intervalMs, 0, p));
    }
}

/*
 * Stands in for the BeneGear sensor hardware: the heart sensors ECG+, ECG125 and the HRV band. They
 * advertise heart rate and status values; ECG+ and HRV keep stored records (heart rate, ECG waves,
 * density, steps, HRV) and stream them on 5AA1, the HRV band from firmware 1.2.d on in its small-file
 * format.
 */
package com.fenlalix.sensorsim;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HeartSensor extends SimSensor {
    public static final String ECG_PLUS = "ECG+", ECG125 = "ECG125", HRV = "HRV";
    static final String HR_NEW = "*srd=\u0001#", HRV_NEW = "*srd=\u0002#";

    public final String kind;
    public int battery = 80, hr = 72;
    /**
     * Status field of the advert: type code (0x30 signal quality, 0x32 steps, 0x50 intensity; the
     * HRV band also 0x37 mean RRI, 0x38 arrhythmias, 0x39 HRV progress) and its value.
     */
    public int status = 0x30, statusValue = 100;
    /** HRV band: SDNN×100, RMSSD×100, NN50, PNN50, LF×100, HF×100 sent as a third UUID (null: not sent). */
    public int[] hrv;
    /** HRV band's workout advert: seconds since the maximum, maximum, HRR1, HRR2, workout seconds, average. */
    public int maxAgo, maxHr, hrr1, hrr2, workout, avgHr;
    /** HRV band's firmware version (single hex digits), carried in its serial number. */
    public String version = "1.2.e";
    /** HRV small-file format: small records per transfer. */
    public int recordsPerFile = 2;
    private int phase;

    public HeartSensor(String kind, String mac, String name) {
        super(mac, name, "BeneGear", kind, "", "H1.0", "1.2.0");
        this.kind = kind;
        setVersion(version);
    }

    public void setVersion(String v) {
        version = v;
        info[2] = kind + "-" + v;
    }

    @Override
    byte[] advert() {
        if (!kind.equals(HRV)) {
            String u = String.format("00000000000000%02x00%06x%02x%06x", battery, hr, status, statusValue);
            return cat(FLAGS, uuids(SERVICE_HEX, u), nameAd(name));
        }
        // The band takes turns: its live values, then its workout summary.
        if (phase++ % 2 == 1) {
            String u = String.format("fbda0c4100%08x%02x%02x%02x%06x%02x", maxAgo, maxHr, hrr1, hrr2, workout, avgHr);
            return cat(FLAGS, uuids(u), nameAd(name));
        }
        String u = String.format("eada0c41000000%02x00%06x%02x%06x", battery, hr, status, statusValue);
        if (hrv == null) {
            return cat(FLAGS, uuids(u, SERVICE_HEX), nameAd(name));
        }
        String h = String.format("00%06x%06x%04x%02x%06x%06x", hrv[0], hrv[1], hrv[2], hrv[3], hrv[4], hrv[5]);
        return cat(FLAGS, uuids(u, SERVICE_HEX, h), nameAd(name));
    }

    /** Stores heart rates (bpm) intervalS apart, with the arrhythmias counted in them. */
    public void storeHeartRates(long startMs, int intervalS, int arrhythmias, int... bpm) {
        byte[] p = new byte[bpm.length];
        for (int i = 0; i < bpm.length; i++) {
            p[i] = (byte) bpm[i];
        }
        store(kind.equals(HRV) ? HR_NEW : "*hr_read#", new Record(128, 8, startMs, intervalS, arrhythmias, p));
    }

    /** Stores one ECG wave page of raw 16-bit samples (normal or abnormal wave). */
    public void storeEcg(boolean normal, long startMs, int... raw) {
        byte[] p = new byte[2 * raw.length];
        for (int i = 0; i < raw.length; i++) {
            le(p, 2 * i, 2, raw[i]);
        }
        store(normal ? "*nw_read#" : "*anw_read#", new Record(normal ? 3 : 5, 16, startMs, 0, 0, p));
    }

    /** Stores one density page: counts per heart-rate band between startMs and endMs. */
    public void storeDensity(long startMs, long endMs, int... counts) {
        byte[] p = new byte[2 * counts.length];
        for (int i = 0; i < counts.length; i++) {
            le(p, 2 * i, 2, counts[i]);
        }
        store("*ei_read#", new Record(16, 16, startMs, 0, endMs, p));
    }

    /** Stores step counts intervalS apart, with the page's maximum. */
    public void storeSteps(long startMs, int intervalS, int maxStep, int... steps) {
        byte[] p = new byte[steps.length];
        for (int i = 0; i < steps.length; i++) {
            p[i] = (byte) steps[i];
        }
        store("*step_read#", new Record(17, 8, startMs, intervalS, maxStep, p));
    }

    /** Stores HRV results intervalS apart: meanRRI, maxRRI, minRRI, SDNN×100, RMSSD×100, NN50, PNN50, LF×100, HF×100. */
    public void storeHrv(long startMs, int intervalS, int[]... rows) {
        byte[] p = new byte[21 * rows.length];
        int[] widths = {2, 2, 2, 3, 3, 2, 1, 3, 3};
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0, off = 21 * i; j < 9; off += widths[j++]) {
                le(p, off, widths[j], rows[i][j]);
            }
        }
        store(kind.equals(HRV) ? HRV_NEW : "*hrv_read#", new Record(64, 21, startMs, intervalS, 0, p));
    }

    private boolean smallFiles() {
        return kind.equals(HRV) && version.compareTo("1.2.d") >= 0;
    }

    /**
     * From firmware 1.2.d the band sends heart rate and HRV as small files: each transfer is a big
     * header, three version packets, then small records of 1211 (heart rate) or 1271 (HRV) bytes,
     * newest first. Past its oldest record the store is erased, and the last transfer shows that
     * with an erased (0xFF) small header.
     */
    @Override
    List<List<byte[]>> transfers(String command) {
        boolean heart = command.equals(HR_NEW);
        if (!smallFiles() || !(heart || command.equals(HRV_NEW))) {
            return super.transfers(command);
        }
        List<Record> records = newestFirst(command);
        List<List<byte[]>> list = new ArrayList<>();
        for (int first = 0; first < records.size(); first += recordsPerFile) {
            int n = Math.min(recordsPerFile, records.size() - first);
            boolean last = first + n == records.size();
            byte[] payload = new byte[0];
            for (Record r : records.subList(first, first + n)) {
                byte[] small = new byte[heart ? 1211 : 1271];
                le(small, 2, 3, 11 + r.payload.length);
                if (heart && version.compareTo("1.2.e") >= 0) {
                    small[5] = (byte) r.interval;
                    small[6] = (byte) r.extra;
                } else {
                    le(small, 5, 2, r.interval);
                }
                le(small, 7, 4, deviceTime(r.startMs));
                System.arraycopy(r.payload, 0, small, 11, r.payload.length);
                payload = cat(payload, small);
            }
            if (last) {
                byte[] erased = new byte[11];
                Arrays.fill(erased, (byte) 0xFF);
                payload = cat(payload, erased);
            }
            byte[] head = new byte[20];
            head[1] = (byte) records.size();
            head[2] = (byte) first;
            head[3] = (byte) (n + (last ? 1 : 0));
            head[4] = (byte) (heart ? 128 : 64);
            le(head, 5, 4, 76 + payload.length);
            le(head, 9, 4, clock());
            List<byte[]> t = chunks(head, payload, 4);
            for (int v = 0; v < 3; v++) { // after the header: hardware, firmware, software version packets
                byte[] p = new byte[20];
                p[0] = (byte) (v + 1);
                byte[] s = (v == 0 ? info[3] : v == 1 ? info[4] : version).getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(s, 0, p, 1, Math.min(19, s.length));
                t.add(1 + v, p);
            }
            list.add(t);
        }
        return list;
    }
}

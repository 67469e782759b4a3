/*
 * Stands in for the BeneGear sensor hardware: the sensors that only advertise their readings here,
 * TEMP (temperature), EMG (muscle activity), UA FP and UA FP3 (foot pods).
 */
package com.fenlalix.sensorsim;


public class TagSensor extends SimSensor {
    public static final String TEMP = "TEMP", EMG = "EMG", UA_FP = "UA FP", UA_FP3 = "UA FP3";

    public final String kind;
    public int battery = 70;
    /** TEMP: temperature in hundredths of a degree. */
    public int temp100;
    /** EMG: muscle value and whether the muscle is relaxed. */
    public int value;
    public boolean relaxed;
    /** Foot pods: total distance, total strides; UA FP3 also duration and stride space. */
    public int distance, strides, duration, space;
    private int phase;

    public TagSensor(String kind, String mac, String name) {
        super(mac, name, "BeneGear", kind, kind + "-1.0.0", "H1.0", "1.0.0");
        this.kind = kind;
    }

    @Override
    byte[] advert() {
        byte[] body;
        switch (kind) {
            case TEMP:
                body = uuids(SERVICE_HEX,
                        String.format("00000000000000%02x0000%04x00000000", battery, temp100));
                break;
            case EMG:
                body = uuids(String.format("000000%06x%02x0000%02x000000000000", value, relaxed ? 0 : 1, battery));
                break;
            case UA_FP:
                body = uuids(String.format("000000000000%08x000000%06x", distance, strides));
                break;
            default: // UA FP3 takes turns: its totals, then its wake packet with space and battery
                byte[] m = new byte[phase++ % 2 == 0 ? 18 : 21];
                le(m, 0, 2, 1251);
                if (m.length == 18) {
                    m[2] = 0x02;
                    le(m, 6, 3, distance);
                    le(m, 12, 3, strides);
                    le(m, 15, 3, duration);
                } else {
                    m[2] = 0x01;
                    m[4] = (byte) (space >> 8);
                    m[5] = (byte) space;
                    m[20] = (byte) battery;
                }
                body = ad(0xFF, m);
        }
        return cat(FLAGS, body, nameAd(name));
    }
}

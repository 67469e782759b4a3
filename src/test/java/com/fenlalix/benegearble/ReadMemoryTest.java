/*
 * Streams live EEG waveform samples from a simulated sensor through readDeviceMemory. It checks
 * the raw and scaled values for 14-bit and 16-bit samples, the delivery rate, and pause, resume
 * and stop. The helper delivered waits until no new read events arrive, so counts taken before and
 * after idling can be compared.
 */
package com.fenlalix.benegearble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlalix.benegearble.benegear.bean.WaveformParam;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGDevice;
import com.fenlalix.sensorsim.EegSensor;

import org.junit.Test;

import java.util.List;

/** Job 7: live waves (14-bit and 16-bit samples), pause, resume, stop. */
public class ReadMemoryTest extends BleTestBase {

    @Test
    public void liveWavesPauseResumeAndStop() {
        EegSensor sensor = new EegSensor("C0:60:00:00:00:01", "BeneEEG");
        // A repeating ramp of values from -4000 to 3999, so a misplaced sample is caught; sample 2
        // is 74 - 4000 = -3926.
        sensor.wave = k -> k * 37 % 8000 - 4000;
        EEGDevice device = eeg(sensor);
        ble.readDeviceMemory(device, rec);
        await(() -> rec.count("read") >= 3);
        WaveformParam param = rec.last(WaveformParam.class);
        assertEquals(250, param.getDR());
        assertEquals(6, param.getG());
        assertEquals(14, param.getNB());
        List<double[][]> reads = rec.all(double[][].class);
        for (int i = 0; i < 30; i++) { // 10 samples a packet, in order
            // Row 0 of each read holds raw samples and row 1 the scaled ones. Sample i is in read
            // i/10 at index i%10, so i=23 is read 2, index 3.
            double raw = reads.get(i / 10)[0][i % 10];
            assertEquals(sensor.wave.applyAsInt(i), raw, 0);
            assertEquals(raw / 6 * 2.2 / 16384, reads.get(i / 10)[1][i % 10], 1e-8); // the gain divides as a float
        }
        int before = delivered(rec);
        idleFor(1000); // 250 samples a second
        // At 10 samples a read, 250 samples give 25 reads a second, and the count may be off by
        // one.
        assertEquals(before + 25, delivered(rec), 1);

        ble.pauseRead(device);
        await(() -> rec.has("pause"));
        int paused = delivered(rec);
        idleFor(1000);
        assertEquals(paused, delivered(rec));
        // Pause keeps the connection, and calling readDeviceMemory again resumes.
        assertTrue(ble.isConnected(device));
        ble.readDeviceMemory(device, rec);
        await(() -> rec.has("resume") && rec.count("read") > paused + 5);
        ble.stopRead(device);
        await(() -> rec.has("stop:true"));
        assertFalse(sensor.connected());

        EegSensor wide = new EegSensor("C0:60:00:00:00:02", "BeneEEG");
        wide.nb = 0; // 16-bit samples
        Rec r16 = new Rec();
        ble.readDeviceMemory(eeg(wide), r16);
        await(() -> r16.has("read"));
        assertEquals(16, r16.last(WaveformParam.class).getNB());
        double[][] first = r16.all(double[][].class).get(0);
        // With 16-bit samples a packet carries 9 samples instead of 10, and the scale uses 1.2 /
        // 32768 / 74.85 * 1000 instead of the gain.
        assertEquals(9, first[0].length);
        for (int i = 0; i < 9; i++) {
            assertEquals(wide.wave.applyAsInt(i), first[0][i], 0);
            assertEquals(first[0][i] * 1.2 / 32768 / 74.85 * 1000, first[1][i], 1e-12);
        }
    }

    /** The reads delivered once the parser thread has handed on what it holds: no new read for 200 ms (at most 5 s). */
    static int delivered(Rec r) {
        int count = -1;
        // The first step never matches, because count starts at -1. The loop ends after 40 equal
        // steps in a row or after 1000 steps.
        for (int still = 0, i = 0; still < 40 && i < 1000; i++) {
            settleStep();
            int now = r.count("read");
            still = now == count ? still + 1 : 0;
            count = now;
        }
        return count;
    }
}

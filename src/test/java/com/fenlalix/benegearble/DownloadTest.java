/*
 * Checks downloads of stored records from simulated sensors: EEG brain-wave pages with a
 * start-time cutoff and an early stop, five ECG+ record kinds, and HRV heart-rate and variation
 * records for a sensor version before and after small files. Sensors are filled through their
 * store methods, each result is taken as the last object of its class in the recorder, and
 * timestamps are compared within a tolerance. The last test feeds HardDiskDataParser raw packets
 * directly and checks that a record still queued ends with all of its samples when the cache is
 * cleared before the next record.
 */
package com.fenlalix.benegearble;

import static com.fenlalix.sensorsim.HeartSensor.ECG_PLUS;
import static com.fenlalix.sensorsim.HeartSensor.HRV;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlalix.benegearble.benegear.bean.Instruction;
import com.fenlalix.benegearble.benegear.bean.ecgplus.Density;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusDevice;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusHardDiskData;
import com.fenlalix.benegearble.benegear.bean.ecgplus.Hate;
import com.fenlalix.benegearble.benegear.bean.ecgplus.NorWaveform;
import com.fenlalix.benegearble.benegear.bean.ecgplus.Step;
import com.fenlalix.benegearble.benegear.bean.ecgplus.UnNorWaveform;
import com.fenlalix.benegearble.benegear.bean.eeg.BrainWave;
import com.fenlalix.benegearble.benegear.bean.eeg.BrainWavePackage;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGDevice;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGHardDiskData;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVDevice;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVHardDiskData;
import com.fenlalix.benegearble.benegear.bean.hrv.HateData;
import com.fenlalix.benegearble.benegear.bean.hrv.HateVariation;
import com.fenlalix.benegearble.benegear.bean.temp.Temperature;
import com.fenlalix.benegearble.benegear.core.HardDiskDataParser;
import com.fenlalix.benegearble.data.BleDevice;
import com.fenlalix.sensorsim.EegSensor;
import com.fenlalix.sensorsim.HeartSensor;
import com.fenlalix.sensorsim.SimSensor;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 8: stored records of EEG (with the time cutoff, and stopDownload), ECG+ (five kinds), HRV (classic and small files). */
public class DownloadTest extends BleTestBase {
    /**
     * MIN is one minute in milliseconds; TOLERANCE is the largest gap in ms allowed between a
     * stored and a reported timestamp.
     */
    static final long MIN = 60_000L, TOLERANCE = 2500;
    /**
     * One reference time for each test instance. Stored records and expected timestamps are both
     * offsets from it, so they agree however long the test runs.
     */
    final long now = System.currentTimeMillis();

    /**
     * Lets the ECG+ and HRV tests build their device objects straight from a sensor, without
     * scanning.
     */
    static BleDevice found(SimSensor s) {
        return new BleDevice(s.device, s.name, s.rssi, null, 0);
    }

    /**
     * Eleven distinct values for sample k (k=3 gives 300 to 310), so a swapped field or a wrong
     * sample shows up when the eleven getters are compared.
     */
    static int[] brainWave(int k) {
        int[] v = new int[11];
        for (int j = 0; j < 11; j++) {
            v[j] = 100 * k + j;
        }
        return v;
    }

    static void assertTime(long expected, long actual) {
        assertEquals(expected, actual, (double) TOLERANCE); // double: a float would round ~131 s at today's epoch
    }

    @Test
    public void eegRecordsNewestFirstUpToTheCutoffAndStop() {
        EegSensor sensor = new EegSensor("C0:80:00:00:00:01", "BeneEEG");
        // Three records of two, three and one samples at 1000 ms steps, starting 180, 40 and 10
        // minutes ago.
        sensor.storeWaves(now - 180 * MIN, 1000, brainWave(1), brainWave(2));
        sensor.storeWaves(now - 40 * MIN, 1000, brainWave(3), brainWave(4), brainWave(5));
        sensor.storeWaves(now - 10 * MIN, 1000, brainWave(6));
        EEGDevice device = eeg(sensor);
        // The cutoff of 60 minutes ago keeps only the two newer records, which come back newest
        // first, one page each.
        ble.downloadHardDiskData(device, now - 60 * MIN, rec.download());
        await(() -> rec.has("success") && !sensor.connected());
        assertEquals(1f, rec.last(Float.class), 0);
        List<BrainWavePackage> pages = rec.last(EEGHardDiskData.class).getBrainWaveList();
        assertEquals(2, pages.size()); // the record of 3 hours ago is past the cutoff
        List<BrainWave> waves = new ArrayList<>(pages.get(0).getBrainWaveList());
        waves.addAll(pages.get(1).getBrainWaveList());
        // Expected order: the single sample of the 10-minute record, then the three samples of the
        // 40-minute record in stored order, 1000 ms apart.
        long[] times = {now - 10 * MIN, now - 40 * MIN, now - 40 * MIN + 1000, now - 40 * MIN + 2000};
        int[] ks = {6, 3, 4, 5};
        for (int i = 0; i < 4; i++) {
            BrainWave w = waves.get(i);
            assertEquals(Arrays.toString(brainWave(ks[i])), Arrays.toString(new int[]{w.getDeltaPower(), w.getThetaPower(),
                    w.getAlphaLowPower(), w.getAlphaMidPower(), w.getAlphaHighPower(), w.getBetaLowPower(), w.getBetaMidPower(),
                    w.getBetaHighPower(), w.getGammaPower(), w.getThinking(), w.getFocus()}));
            assertTime(times[i], w.getTimestamp());
        }

        Rec stopped = new Rec();
        // Without a cutoff the download runs long enough to be stopped once progress is seen.
        // Within 3 s the device is disconnected and no success is reported.
        ble.downloadHardDiskData(device, stopped.download());
        await(() -> stopped.has("progress"));
        ble.stopDownload(device);
        idleFor(3000);
        assertTrue(stopped.has("disconnected:true"));
        assertFalse(stopped.has("success"));
        assertFalse(sensor.connected());
    }

    @Test
    public void ecgPlusFiveRecordKinds() {
        HeartSensor sensor = new HeartSensor(ECG_PLUS, "C0:81:00:00:00:01", "ECG+ 1");
        // Arguments: start time, interval in seconds, a count that the HRV test reads back as the
        // arrhythmia count, then the beats.
        sensor.storeHeartRates(now - 120 * MIN, 60, 0, 70, 71, 72);
        sensor.storeHeartRates(now - 60 * MIN, 60, 0, 80, 81);
        // true stores normalised waveform samples and false the unnormalised kind, matching the
        // two lists read back below.
        sensor.storeEcg(true, now - 30 * MIN, 1000, -1000, 32767);
        sensor.storeEcg(false, now - 20 * MIN, 500);
        sensor.storeDensity(now - 120 * MIN, now - 60 * MIN, 10, 20, 30);
        sensor.storeSteps(now - 50 * MIN, 60, 90, 12, 34);
        ble.downloadHardDiskData(new ECGPlusDevice(found(sensor)), rec.download());
        await(() -> rec.has("success"));
        ECGPlusHardDiskData data = rec.last(ECGPlusHardDiskData.class);
        List<HateData> hr = data.getHateDataList();
        assertEquals(2, hr.size());
        assertHeartRates(hr.get(0), now - 60 * MIN, 60, 80, 81);
        assertHeartRates(hr.get(1), now - 120 * MIN, 60, 70, 71, 72);
        List<NorWaveform> nor = data.getNorWaveformDataList();
        assertEquals(3, nor.size());
        for (int i = 0; i < 3; i++) {
            // Each raw sample is scaled as raw * 1.2 / 32768 / 74.85 * 1000; for 32767 this is
            // about 16.03.
            assertEquals(new int[]{1000, -1000, 32767}[i] * 1.2 / 32768 / 74.85 * 1000, nor.get(i).getData(), 1e-9);
            assertTime(now - 30 * MIN, nor.get(i).getTimestamp());
        }
        assertEquals(500 * 1.2 / 32768 / 74.85 * 1000, data.getUnNorWaveformDataList().get(0).getData(), 1e-9);
        Density density = data.getDensityDataList().get(0);
        assertEquals(3, density.getMlist().size());
        assertEquals(30, density.getMlist().get(2).getCount());
        assertTime(now - 120 * MIN, density.getStartTime());
        assertTime(now - 60 * MIN, density.getEndTime());
        assertEquals(2, data.getStepDataList().size());
        // The second step entry lies one 60 s interval after the record start of 50 minutes ago.
        assertTime(now - 49 * MIN, data.getStepDataList().get(1).getTimestamp());
    }

    /**
     * Checks one heart-rate record: its size, each beat, and each timestamp at start plus i
     * intervals. For i=2 at 60 s that is start + 120000 ms.
     */
    static void assertHeartRates(HateData data, long start, int intervalS, int... bpm) {
        assertEquals(bpm.length, data.getSize());
        for (int i = 0; i < bpm.length; i++) {
            Hate h = data.getmList().get(i);
            assertEquals(bpm[i], h.getHate());
            assertTime(start + i * intervalS * 1000L, h.getTimestamp());
        }
    }

    @Test
    public void hrvClassicAndSmallFileRecords() {
        // Nine values per row, read back as mean, max and min RRI, then sdnn and rmssd times 100,
        // nn50, pnn50, then lfp and hfp times 100. For example, 4800 reads as an sdnn of 48.0.
        int[] row1 = {800, 900, 700, 4800, 3000, 5, 10, 300, 200};
        int[] row2 = {810, 910, 710, 4900, 3100, 6, 11, 310, 210};
        for (String version : new String[]{"1.1.a", "1.2.e"}) {
            // The MAC ends with the version's third character, 1 or 2, so the two sensors differ.
            HeartSensor sensor = new HeartSensor(HRV, "C0:82:00:00:00:0" + version.charAt(2), "HRV-B1");
            sensor.setVersion(version); // the serial number carries it; from 1.2.d on, small files
            sensor.storeHeartRates(now - 180 * MIN, 1, 2, 60, 61, 62);
            sensor.storeHeartRates(now - 120 * MIN, 1, 1, 70, 71);
            sensor.storeHeartRates(now - 60 * MIN, 1, 3, 80);
            sensor.storeHrv(now - 90 * MIN, 300, row1, row2);
            Rec r = new Rec();
            ble.downloadHardDiskData(new HRVDevice(found(sensor)),
                    new Instruction[]{Instruction.HATE, Instruction.HATE_VARIATION}, 0, r.download());
            await(() -> r.has("success") && !sensor.connected());
            HRVHardDiskData data = r.last(HRVHardDiskData.class);
            List<HateData> hr = data.getHateDataList();
            assertEquals(version, 3, hr.size());
            assertHeartRates(hr.get(0), now - 60 * MIN, 1, 80);
            assertHeartRates(hr.get(1), now - 120 * MIN, 1, 70, 71);
            assertHeartRates(hr.get(2), now - 180 * MIN, 1, 60, 61, 62);
            // Arrhythmia counts are checked only for 1.2.e. Newest first they are 3, 1 and 2, the
            // third store argument of each record.
            if (version.equals("1.2.e")) {
                assertEquals(Arrays.asList(3, 1, 2), Arrays.asList(hr.get(0).getArrhythmiaCount(),
                        hr.get(1).getArrhythmiaCount(), hr.get(2).getArrhythmiaCount()));
            }
            List<HateVariation> hrv = data.getHateVariationList();
            assertEquals(version, 2, hrv.size());
            for (int i = 0; i < 2; i++) {
                HateVariation v = hrv.get(i);
                int[] row = i == 0 ? row1 : row2;
                assertEquals(Arrays.toString(row), Arrays.toString(new int[]{v.getMeanRRI(), v.getMaxRRI(),
                        v.getMinRRI(), Math.round(v.getSdnn() * 100), Math.round(v.getRmssd() * 100),
                        Math.round(v.getNn50()), Math.round(v.getPnn50()), Math.round(v.getLfp() * 100),
                        Math.round(v.getHfp() * 100)}));
                // Rows are 300000 ms apart, the 300 seconds passed to storeHrv.
                assertTime(now - 90 * MIN + i * 300_000L, v.getTimestamp());
            }
        }
    }

    @Test
    public void parserEndsAQueuedRecordBeforeItsCacheIsCleared() {
        List<List<BrainWave>> records = new ArrayList<>();
        HardDiskDataParser parser = new HardDiskDataParser();
        // The listener only collects brain-wave lists; the other callbacks are empty because the
        // interface requires them.
        parser.setOnDataResultListener(new HardDiskDataParser.OnDataResultListener() {
            @Override public void onBrainWaveList(List<BrainWave> list) { records.add(list); }
            @Override public void onHateList(HateData data) { }
            @Override public void onNorWaveformList(List<NorWaveform> list) { }
            @Override public void onUnNorWaveformList(List<UnNorWaveform> list) { }
            @Override public void onHateVariationList(List<HateVariation> list) { }
            @Override public void onDensity(Density density) { }
            @Override public void onStepList(List<Step> list) { }
            @Override public void onTempList(List<Temperature> list) { }
            @Override public void onHRVHRList(boolean finished) { }
            @Override public void onHRVHateVariationList(boolean finished) { }
        });
        // A 2000-sample record filled with 7, then a clear, then a one-sample record filled with
        // 9. Both must arrive whole and in order, although the first is still being handled when
        // clearCache runs.
        queueEegRecord(parser, 2000, 7);
        parser.clearCache(); // between records, as addData asks
        queueEegRecord(parser, 1, 9);
        await(() -> records.size() == 2);
        assertEquals(2000, records.get(0).size());
        // Every payload byte is 7, so a 16-bit field reads 0x0707 in either byte order. An intact
        // sample 1999 shows that the whole first record was delivered.
        assertEquals(0x0707, records.get(0).get(1999).getDeltaPower());
        assertEquals(1, records.get(1).size());
        assertEquals(0x0909, records.get(1).get(0).getDeltaPower());
    }

    /** One stored EEG record of n samples, every payload byte fill, queued as the sensor streams it. */
    static void queueEegRecord(HardDiskDataParser parser, int n, int fill) {
        byte[] packet = new byte[20];
        Arrays.fill(packet, (byte) fill);
        byte[] head = packet.clone();
        // Record length is 11 header bytes plus 22 per sample; for n=2000 that is 44011.
        int total = 11 + 22 * n;
        // The length is stored in three bytes, low byte first: 44011 is 0x00ABEB, giving 0xEB,
        // 0xAB, 0x00.
        byte[] fields = {0, 65, 22, (byte) total, (byte) (total >> 8), (byte) (total >> 16), (byte) 0xE8, 3, 0, 0, 0, 0};
        // The fields overwrite the first 12 bytes of a fill packet. Its other 8 bytes carry the
        // first 8 sample bytes after the 11 header bytes.
        System.arraycopy(fields, 0, head, 0, fields.length);
        parser.addData(head);
        // Each further packet adds 19 payload bytes. Starting at 8 counts the sample bytes already
        // in the head, so for n=1 one packet gives 8 + 19 = 27 bytes, covering the 22 needed.
        for (int i = 8; i < 22 * n; i += 19) {
            parser.addData(packet); // byte 0, the packet index, is dropped
        }
        // The text marker closes the record.
        parser.addData("*end#".getBytes());
    }
}

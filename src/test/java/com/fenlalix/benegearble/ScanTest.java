/*
 * Checks scanning against simulated sensors. Every advertising layout of the EEG, heart,
 * temperature, EMG and foot-pod sensors must reach its own listener event and parse into the
 * expected package fields. Sensors advertise before the scan starts and are heard once it runs,
 * and later adverts show how the package for a known MAC is updated. Further tests cover an EEG
 * advert that must be skipped without crashing, the name rule with an unlimited timeout,
 * cancelling, and the three scan errors.
 */
package com.fenlalix.benegearble;

import static com.fenlalix.sensorsim.HeartSensor.ECG125;
import static com.fenlalix.sensorsim.HeartSensor.ECG_PLUS;
import static com.fenlalix.sensorsim.HeartSensor.HRV;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Parcel;

import com.fenlalix.benegearble.benegear.bean.ecg125.ECG125Package;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusPackage;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGPackage;
import com.fenlalix.benegearble.benegear.bean.emg.EMGPackage;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVPackage;
import com.fenlalix.benegearble.benegear.bean.temp.TempPackage;
import com.fenlalix.benegearble.benegear.bean.ua.UAFP3Package;
import com.fenlalix.benegearble.benegear.bean.ua.UAFPPackage;
import com.fenlalix.benegearble.scan.BleScanRuleConfig;
import com.fenlalix.sensorsim.EegSensor;
import com.fenlalix.sensorsim.HeartSensor;
import com.fenlalix.sensorsim.SimSensor;
import com.fenlalix.sensorsim.TagSensor;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 1: scan rules, every advertising layout to its package and listener, cancel, scan errors. */
public class ScanTest extends BleTestBase {

    @Test
    public void everyAdvertisingLayoutReachesItsDiscovery() {
        // Each field gets a distinct value, so every one can be matched to its getter below.
        EegSensor eeg = new EegSensor("C0:10:00:00:00:01", "BeneEEG-07");
        eeg.nameTail = "-07";
        eeg.carOrder = 1;
        eeg.speed = 2;
        eeg.focus = 300;
        eeg.attention = 80;
        eeg.levels = "02" + "0030" + "3";
        eeg.bands = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9};
        // A shorter layout without the extended fields; its band powers read back as 0.
        EegSensor plain = new EegSensor("C0:10:00:00:00:02", "EEG-2");
        plain.extended = false;
        plain.modeVersion = 1;
        plain.focus = 44;
        EegSensor second = new EegSensor("C0:10:00:00:00:03", "EEG-3");
        // In the BAB03 layout the second focus value comes through, and the battery reads 100.
        second.layout = EegSensor.BAB03;
        second.focus2 = 0x123;
        // The OLD2 layout reads back as hardware version 2 and mode version 0, with its own
        // battery, order, speed, attention, eye and band fields.
        EegSensor old2 = new EegSensor("C0:10:00:00:00:04", "EEG-4");
        old2.layout = EegSensor.OLD2;
        old2.battery = 55;
        old2.carOrder = 3;
        old2.speed = 4;
        old2.attentionLevel = 5;
        old2.attention = 66;
        old2.eyeDirection = 1;
        old2.alpha = 100;
        old2.beta = 200;
        old2.gamma = 300;
        EegSensor old3 = new EegSensor("C0:10:00:00:00:05", "EEG-5");
        // The OLD3 layout reads back as hardware version 1.
        old3.layout = EegSensor.OLD3;
        // Its name has no EEG prefix, and the test only checks that a package exists for it.
        EegSensor byUuid = new EegSensor("C0:10:00:00:00:06", "Headband");
        HeartSensor hrv = new HeartSensor(HRV, "C0:10:00:00:00:07", "HRV-B1");
        // Six values in the order SDNN, RMSSD, NN50, PNN50, LF, HF; SDNN, RMSSD, LF and HF are
        // given times 100.
        hrv.hrv = new int[]{4800, 3000, 5, 10, 300, 200};
        hrv.maxHr = 150;
        hrv.hrr1 = 20;
        hrv.hrr2 = 30;
        hrv.workout = 3600;
        hrv.avgHr = 120;
        HeartSensor band = new HeartSensor(HRV, "C0:10:00:00:00:08", "Band");
        band.status = 0x39;
        band.statusValue = 40 << 16; // HRV progress 40 %
        HeartSensor ecgPlus = new HeartSensor(ECG_PLUS, "C0:10:00:00:00:09", "ECG+ 1");
        ecgPlus.status = 0x32;
        ecgPlus.statusValue = 1000;
        HeartSensor ecg125 = new HeartSensor(ECG125, "C0:10:00:00:00:0A", "ECG125 1");
        ecg125.status = 0x50;
        ecg125.statusValue = 5;
        TagSensor temp = new TagSensor(TagSensor.TEMP, "C0:10:00:00:00:0B", "TEMP 1");
        // Temperature times 100, read back as 36.5.
        temp.temp100 = 3650;
        temp.battery = 5;
        TagSensor emg = new TagSensor(TagSensor.EMG, "C0:10:00:00:00:0C", "EMG 1");
        emg.value = 100;
        emg.relaxed = true;
        TagSensor fp = new TagSensor(TagSensor.UA_FP, "C0:10:00:00:00:0D", "UA FP 1");
        fp.distance = 10000;
        fp.strides = 1000;
        TagSensor fp3 = new TagSensor(TagSensor.UA_FP3, "C0:10:00:00:00:0E", "UA FP3 1");
        fp3.distance = 1234;
        fp3.strides = 56;
        fp3.duration = 789;
        fp3.space = 300;
        fp3.battery = 88;
        // Every sensor advertises before the scan starts, so each event below comes from an advert
        // already waiting.
        for (SimSensor s : new SimSensor[]{eeg, plain, second, old2, old3, byUuid, hrv, band, ecgPlus, ecg125, temp,
                emg, fp, fp3}) {
            s.advertise(); // heard by the scan that starts next
        }

        ble.scan(rec);
        // Six EEG sensors, the two HRV-type sensors hrv and band, and one each of the other kinds.
        await(() -> rec.count("eeg") == 6 && rec.count("hrv") == 2 && rec.count("uafp3") == 1 && rec.has("temp")
                && rec.has("ecgPlus") && rec.has("ecg125") && rec.has("emg") && rec.has("uafp"));
        assertTrue(rec.has("scanStarted"));
        // second adverts: the band's workout summary, the foot pod's wake packet, a nameless EEG advert
        hrv.advertise();
        fp3.advertise();
        eeg.name = null;
        eeg.nameTail = "";
        // The nameless advert only changes the battery, so the name check below shows that the
        // earlier name was kept.
        eeg.battery = 40;
        eeg.advertise();
        await(() -> rec.count("hrv") == 3 && rec.count("uafp3") == 2 && rec.count("eeg") == 7);

        EEGPackage p = rec.found(EEGPackage.class, eeg.mac);
        assertEquals(40, p.getBattery()); // one package per MAC, updated by the nameless advert
        assertEquals("BeneEEG-07", p.getDeviceName());
        assertEquals(1, p.getCarOrder());
        assertEquals(2, p.getSpeed());
        assertEquals(300, p.getFocus());
        assertEquals(80, p.getAttention());
        assertEquals(2, p.getFocusLevel());
        assertEquals(4, p.getModeVersion());
        assertEquals(6, p.getHardwareVersionID());
        assertEquals(1, p.getDeltaPower());
        assertEquals(5, p.getAlphaHighPower());
        assertEquals(9, p.getGammaPower());
        p = rec.found(EEGPackage.class, plain.mac);
        assertEquals("EEG-2", p.getDeviceName());
        assertEquals(1, p.getModeVersion());
        assertEquals(44, p.getFocus());
        assertEquals(0, p.getDeltaPower());
        p = rec.found(EEGPackage.class, second.mac);
        assertEquals(0x123, p.getFocus2());
        assertEquals(100, p.getBattery());
        p = rec.found(EEGPackage.class, old2.mac);
        assertEquals(2, p.getHardwareVersionID());
        assertEquals(0, p.getModeVersion());
        assertEquals(55, p.getBattery());
        assertEquals(3, p.getCarOrder());
        assertEquals(4, p.getSpeed());
        assertEquals(5, p.getAttentionLevel());
        assertEquals(66, p.getAttention());
        assertEquals(1, p.getEyeDirection());
        assertEquals(100, p.getAlpha());
        assertEquals(200, p.getBata());
        assertEquals(300, p.getGamma());
        assertEquals(1, rec.found(EEGPackage.class, old3.mac).getHardwareVersionID());
        assertNotNull(rec.found(EEGPackage.class, byUuid.mac));

        HRVPackage h = rec.found(HRVPackage.class, hrv.mac);
        // Heart rate 72, signal quality 100 and battery 80 are not set in this test, so they come
        // from the sensor as built.
        assertEquals(72, h.getHr());
        assertEquals(100, h.getSq());
        assertEquals(80, h.getBattery());
        // SDNN 4800 / 100 = 48, TP is its square 2304, RMSSD 3000 / 100 = 30, LF 3, HF 2, and NLF
        // = 3 / (3 + 2) = 0.6.
        assertEquals(48f, h.getSDNN(), 1e-4);
        assertEquals(48f * 48f, h.getTP(), 1e-2);
        assertEquals(30f, h.getRMSSD(), 1e-4);
        assertEquals(5, h.getNN50());
        assertEquals(10, h.getPNN50());
        assertEquals(3f, h.getLF(), 1e-4);
        assertEquals(2f, h.getHF(), 1e-4);
        assertEquals(0.6f, h.getNLF(), 1e-4);
        assertEquals(150, h.getMaxHate());
        assertEquals(20, h.getHRR1());
        assertEquals(30, h.getHRR2());
        assertEquals(3600, h.getWorkoutTime());
        assertEquals(120, h.getAvgHR());
        // Round-trips the band's package through a Parcel, so progress and the device MAC must
        // survive writeToParcel and CREATOR. setDataPosition(0) rewinds the parcel so reading
        // starts at the first written byte.
        Parcel parcel = Parcel.obtain();
        rec.found(HRVPackage.class, band.mac).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        HRVPackage sent = HRVPackage.CREATOR.createFromParcel(parcel);
        assertEquals(40, sent.getHrvProgress());
        assertEquals(band.mac, sent.getDevice().getMac());

        ECGPlusPackage e = rec.found(ECGPlusPackage.class, ecgPlus.mac);
        assertEquals(72, e.getHr());
        assertEquals(1000, e.getStep());
        // The step count 1000 is the status value set above; battery 80 is not set here.
        assertEquals(80, e.getBattery());
        assertEquals(5, rec.found(ECG125Package.class, ecg125.mac).getExerciseIntensity());
        TempPackage t = rec.found(TempPackage.class, temp.mac);
        // 3650 / 100 = 36.5.
        assertEquals(36.5f, t.getTemp(), 1e-4);
        assertEquals(5, t.getBattery());
        EMGPackage m = rec.found(EMGPackage.class, emg.mac);
        assertTrue(m.isRelax());
        assertEquals(100, m.getValue());
        // Battery 70 is not set in this test.
        assertEquals(70, m.getBattery());
        UAFPPackage u = rec.found(UAFPPackage.class, fp.mac);
        assertEquals(10000f, u.getTotalDistance(), 0);
        assertEquals(1000, u.getTotalStrides());
        // The latest foot-pod package comes from its second advert and still carries every value
        // set above.
        UAFP3Package u3 = rec.last(UAFP3Package.class);
        assertEquals(1234, u3.getTotalDistance(), 0);
        assertEquals(56, u3.getTotalStrides());
        assertEquals(789, u3.getDuration());
        assertEquals(300, u3.getSpace());
        assertEquals(88, u3.getBattery());
    }

    @Test
    public void eegAdvertWithoutTheMarkerAmongSeveralUuidsIsSkipped() {
        // Collects exceptions that would end a thread uncaught, such as one in a scan callback.
        // The previous handler is restored in finally so later tests run with it.
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e)); // on a phone: the app dies
        try {
            EegSensor odd = new EegSensor("C0:30:00:00:00:01", "EEG-1");
            odd.extended = false;
            // Not extended but with a service entry: an advert lacking the marker among several
            // service UUIDs, which the scan must skip without throwing.
            odd.withService = true;
            odd.advertise();
            new EegSensor("C0:30:00:00:00:02", "EEG-2").advertise();
            ble.scan(rec);
            await(() -> rec.has("eeg"));
            // Lets pending callbacks run, so a late crash or a second eeg event would be seen
            // before the checks.
            settle();
            assertEquals(1, rec.count("eeg"));
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void scanRuleCancelAndErrors() throws Exception {
        EegSensor wanted = new EegSensor("C0:20:00:00:00:01", "BeneEEG-A");
        EegSensor other = new EegSensor("C0:20:00:00:00:02", "Other EEG");
        // The name rule keeps BeneEEG-A and drops Other EEG, and the timeout of -1 keeps the scan
        // running.
        ble.initScanRule(new BleScanRuleConfig.Builder().setDeviceName(true, "BeneEEG").setScanTimeOut(-1).build());
        ble.scan(rec);
        idle();
        wanted.advertise();
        other.advertise();
        await(() -> rec.has("eeg"));
        idleFor(31 * 60_000); // a negative timeout means unlimited
        assertFalse(rec.has("scanFinish"));
        wanted.advertise();
        // A repeated advert from the wanted sensor is reported again, while the other sensor never
        // appears.
        await(() -> rec.count("eeg") == 2);
        assertNotNull(rec.found(EEGPackage.class, wanted.mac));
        assertEquals(null, rec.found(EEGPackage.class, other.mac));

        ble.cancelScan();
        idle();
        assertTrue(rec.has("scanFinish"));
        // After cancelling, adverts are no longer reported, so the count stays at 2.
        wanted.advertise();
        idleFor(500);
        assertEquals(2, rec.count("eeg"));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With Bluetooth off the error is recorded at once, without idling.
        ble.scan(rec);
        assertTrue(rec.has("scanError:please open bluetooth switch"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ble.scan(rec);
        assertTrue(rec.has("scanError:please apply location permission"));
        // Location permission is still denied here, yet the error names the application, so the
        // application check comes first.
        Field application = BeneGearBle.class.getDeclaredField("application");
        application.setAccessible(true);
        application.set(ble, null); // as before init
        ble.scan(rec);
        assertTrue(rec.has("scanError:please first init application"));
    }
}

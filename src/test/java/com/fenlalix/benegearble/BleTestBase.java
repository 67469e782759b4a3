/*
 * Base of the Robolectric tests of the BLE SDK. Before each test it grants fine location, switches
 * the default adapter on and initialises BeneGearBle. After each test it destroys BleManager and
 * drains the main looper. Tests move time by hand: idle runs what is already due, idleFor moves
 * the looper clock forward, and await and settle mix looper steps with short real sleeps so
 * results from worker threads reach the main thread. The Rec collects each listener call as a text
 * event plus its payload, and tests assert on those lists.
 */
package com.fenlalix.benegearble;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import com.fenlalix.benegearble.benegear.bean.BaseDevice;
import com.fenlalix.benegearble.benegear.bean.DeviceInfo;
import com.fenlalix.benegearble.benegear.bean.EEGThresholdValue;
import com.fenlalix.benegearble.benegear.bean.WaveformParam;
import com.fenlalix.benegearble.benegear.bean.ecg125.ECG125Package;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusPackage;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGDevice;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGPackage;
import com.fenlalix.benegearble.benegear.bean.emg.EMGPackage;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVPackage;
import com.fenlalix.benegearble.benegear.bean.temp.TempPackage;
import com.fenlalix.benegearble.benegear.bean.ua.UAFP3Package;
import com.fenlalix.benegearble.benegear.bean.ua.UAFPPackage;
import com.fenlalix.benegearble.benegear.listener.OnConnectListener;
import com.fenlalix.benegearble.benegear.listener.OnDownloadHardDiskDataListener;
import com.fenlalix.benegearble.benegear.listener.OnGetDeviceInfoListener;
import com.fenlalix.benegearble.benegear.listener.OnQueryEEGThresholdListener;
import com.fenlalix.benegearble.benegear.listener.OnReadMemoryDataListener;
import com.fenlalix.benegearble.benegear.listener.OnReviseModeListener;
import com.fenlalix.benegearble.benegear.listener.OnReviseNewDeviceNameListener;
import com.fenlalix.benegearble.benegear.listener.OnScanListener;
import com.fenlalix.benegearble.benegear.listener.OnSerialNumberListener;
import com.fenlalix.benegearble.data.BleDevice;
import com.fenlalix.benegearble.exception.BleException;
import com.fenlalix.sensorsim.SimSensor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A phone as a user has it (Bluetooth on, location permission granted) with the SDK initialised;
 * the sensors come from the sensor stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class BleTestBase {
    protected final BeneGearBle ble = BeneGearBle.getInstance();
    /**
     * JUnit builds a new test object for each test method, so each test starts with an empty
     * recorder.
     */
    protected final Rec rec = new Rec();
    protected Application app;

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        // The permission and the enabled adapter are set before init, so init finds them in place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ble.init(app);
    }

    @After
    public void hangUp() {
        // The idle after destroy runs the callbacks that destroy posted within this test.
        BleManager.getInstance().destroy();
        idle();
    }

    static void idle() {
        // Runs only tasks due now; the clock does not move, so delayed posts such as timeouts stay
        // pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        // Moves the looper clock forward by ms and runs every task due in that span, so SDK
        // timeouts can be reached without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper in 25 ms steps, letting the SDK's worker threads run, until done (at most 120 s). */
    static void await(BooleanSupplier done) {
        // The bound is 4800 steps of 25 ms, which is 120,000 ms of looper time, not wall time.
        // done is checked before each step, so a condition that is already true returns without
        // moving the clock.
        for (int i = 0; i < 4800 && !done.getAsBoolean(); i++) {
            idleFor(25);
            // Steps 0, 8, 16 and so on each sleep 1 ms of real time, so worker threads get to run.
            if (i % 8 == 0) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // The helpers declare no checked exceptions, so an interrupt fails the test as
                    // an AssertionError.
                    throw new AssertionError(e);
                }
            }
        }
        // After the loop the condition is checked once more, so running out of steps fails with
        // "timed out" instead of returning quietly.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Lets the SDK's worker threads hand over what they have (about 250 ms), without moving the clock. */
    static void settle() {
        // 50 steps with a 5 ms sleep each take about 250 ms of real time, while the looper clock
        // stays put.
        for (int i = 0; i < 50; i++) {
            settleStep();
        }
    }

    /** Runs what is due on the main looper, then gives the worker threads 5 ms. */
    static void settleStep() {
        idle();
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static EEGDevice eeg(SimSensor s) {
        // A null scan record and a timestamp of 0 give a device with no advertising data.
        return new EEGDevice(new BleDevice(s.device, s.name, s.rssi, null, 0));
    }

    /** Records every listener call as an event ("start", "error:msg", …) and keeps what it carried. */
    static class Rec implements OnScanListener, OnConnectListener, OnDownloadHardDiskDataListener<Object>,
            OnGetDeviceInfoListener, OnQueryEEGThresholdListener, OnReadMemoryDataListener, OnReviseModeListener,
            OnReviseNewDeviceNameListener, OnSerialNumberListener {
        /**
         * Synchronized lists, so calls from other threads can append while the test reads. Readers
         * copy a list before iterating it, since iteration itself is not synchronized.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        final List<Object> data = Collections.synchronizedList(new ArrayList<>());

        void on(String event, Object value) {
            // Null payloads are not stored, so data is not index-aligned with events.
            if (value != null) {
                data.add(value);
            }
            events.add(event);
        }

        boolean has(String event) {
            return events.contains(event);
        }

        int count(String event) {
            // Counts over a snapshot copy rather than the live list.
            return Collections.frequency(new ArrayList<>(events), event);
        }

        <T> List<T> all(Class<T> type) {
            List<T> list = new ArrayList<>();
            // The copy keeps arrival order, so last returns the most recent payload of the type.
            for (Object o : new ArrayList<>(data)) {
                if (type.isInstance(o)) {
                    list.add(type.cast(o));
                }
            }
            return list;
        }

        <T> T last(Class<T> type) {
            List<T> list = all(type);
            return list.isEmpty() ? null : list.get(list.size() - 1);
        }

        /** The package of this kind last found from this MAC. */
        <T> T found(Class<T> type, String mac) {
            T hit = null;
            for (T p : all(type)) {
                // getDevice is called by reflection, and a later match replaces an earlier one. A
                // type without a public getDevice fails the test with AssertionError.
                if (((BaseDevice) invoke(p, "getDevice")).getMac().equals(mac)) {
                    hit = p;
                }
            }
            return hit;
        }

        private static Object invoke(Object o, String method) {
            try {
                return o.getClass().getMethod(method).invoke(o);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }

        @SuppressWarnings("unchecked")
        <T> OnDownloadHardDiskDataListener<T> download() {
            // A direct cast from the Object type argument to T does not compile, so the cast goes
            // through the wildcard; it is unchecked, hence the suppression.
            return (OnDownloadHardDiskDataListener<T>) (OnDownloadHardDiskDataListener<?>) this;
        }

        @Override public void onScanStarted() { on("scanStarted", null); }
        /**
         * Messages and flags are kept in the event text, as in "scanError:msg", "error:msg" and
         * "disconnected:true", so tests match the exact string.
         */
        @Override public void onScanError(String msg) { on("scanError:" + msg, null); }
        @Override public void onScanFinish() { on("scanFinish", null); }
        @Override public void onEEGDiscovery(EEGPackage p) { on("eeg", p); }
        @Override public void onECGPlusDiscovery(ECGPlusPackage p) { on("ecgPlus", p); }
        @Override public void onECGDiscovery(ECG125Package p) { on("ecg125", p); }
        @Override public void onHRVDiscovery(HRVPackage p) { on("hrv", p); }
        @Override public void onTEMPDiscovery(TempPackage p) { on("temp", p); }
        @Override public void onEMGDiscovery(EMGPackage p) { on("emg", p); }
        @Override public void onUAFP3Discovery(UAFP3Package p) { on("uafp3", p); }
        @Override public void onUAFPDiscovery(UAFPPackage p) { on("uafp", p); }
        @Override public void onStartConnect() { on("startConnect", null); }
        @Override public void onConnectFail(BaseDevice d, BleException e) { on("connectFail", e); }
        /**
         * onConnectSuccess and onConnected both record "connected"; only the first adds a payload,
         * the gatt.
         */
        @Override public void onConnectSuccess(BaseDevice d, BluetoothGatt g, int s) { on("connected", g); }
        @Override public void onDisConnected(boolean active, BaseDevice d, BluetoothGatt g, int s) {
            on("disconnected:" + active, null);
        }
        /**
         * The two onDisConnected overloads come from different listeners and record the same event
         * text.
         */
        @Override public void onDisConnected(boolean active) { on("disconnected:" + active, null); }
        @Override public void onStart() { on("start", null); }
        @Override public void onError(String msg) { on("error:" + msg, null); }
        /**
         * Every onSuccess overload records "success", so tests tell results apart by payload type
         * through all or last.
         */
        @Override public void onSuccess(Object result) { on("success", result); }
        @Override public void onSuccess(DeviceInfo info) { on("success", info); }
        @Override public void onSuccess(EEGThresholdValue value) { on("success", value); }
        @Override public void onSuccess(WaveformParam param) { on("success", param); }
        @Override public void onSuccess(String serial) { on("success", serial); }
        /**
         * The no-argument success adds an event but no data.
         */
        @Override public void onSuccess() { on("success", null); }
        @Override public void onSuccess(BaseDevice device, String newName) { on("success", newName); }
        @Override public void onProgress(float progress) { on("progress", progress); }
        @Override public void onStop(boolean active) { on("stop:" + active, null); }
        @Override public void onResume() { on("resume", null); }
        @Override public void onPause() { on("pause", null); }
        /**
         * Both arrays are stored as one double[][] {original, scaled}, so last(double[][].class)
         * returns the pair.
         */
        @Override public void onRead(double[] original, double[] scaled) { on("read", new double[][]{original, scaled}); }
        @Override public void onConnected() { on("connected", null); }
    }
}

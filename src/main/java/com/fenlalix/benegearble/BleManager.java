package com.fenlalix.benegearble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenlalix.benegearble.benegear.core.BeneGearDeviceParser;
import com.fenlalix.benegearble.benegear.listener.OnScanListener;
import com.fenlalix.benegearble.callback.BleGattCallback;
import com.fenlalix.benegearble.callback.BleNotifyCallback;
import com.fenlalix.benegearble.callback.BleReadCallback;
import com.fenlalix.benegearble.callback.BleWriteCallback;
import com.fenlalix.benegearble.data.BleDevice;
import com.fenlalix.benegearble.exception.BleException;
import com.fenlalix.benegearble.scan.BleScanRuleConfig;
import com.fenlalix.benegearble.utils.BleLog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The BLE core on Android's Bluetooth API: scanning, one GATT connection per device (keyed by MAC)
 * and the reads, writes and notifications on it.
 * <ul>
 * <li>Every callback is delivered on the main thread, posted in the order its cause happened, so
 * the callers can build Handlers inside them and start the next operation from them.</li>
 * <li>A connect on a device that is already connected or connecting joins that connection: its
 * callback gets onStartConnect and then onConnectSuccess with the existing GATT. A connection
 * counts as connected once its services have been discovered, and only then does
 * onConnectSuccess fire. A failed attempt (error status or no connection within the connect
 * timeout) is retried up to the reconnect count after the reconnect interval, then every callback
 * gets onConnectFail. disconnect gives every callback of the connection
 * onDisConnected(true, ...); a link lost unexpectedly gives onDisConnected(false, ...).</li>
 * <li>Android allows one outstanding GATT operation per connection, so reads, writes, notify and
 * stop-notify requests are queued per device and run one at a time. Each has the operate timeout;
 * on timeout its failure callback fires and the next one starts. Operations still queued when the
 * connection ends get their failure callback. Service and characteristic UUIDs are matched as
 * UUIDs, so the strings may be in either case.</li>
 * </ul>
 */
public class BleManager {

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int DEFAULT_MAX_CONNECT_COUNT = 7;

    private static final int STATE_CONNECTING = 1;
    private static final int STATE_DISCOVERING = 2;
    private static final int STATE_CONNECTED = 3;

    private Application context;
    private Handler mainHandler;

    private int maxConnectCount = DEFAULT_MAX_CONNECT_COUNT;
    private int reConnectCount = 0;
    private long reConnectInterval = 5000;
    private int splitWriteNum = 20;
    private long connectOverTime = 10000;
    private long operateTimeout = 5000;
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();

    /**
     * The running scan, null when none runs.
     */
    private Scan scan;
    /**
     * Connections being made or made, by upper-case MAC. A connection leaves the map when it ends.
     */
    private final Map<String, Connection> connections = new HashMap<>();

    public static BleManager getInstance() {
        return BleManagerHolder.sBleManager;
    }

    private static class BleManagerHolder {
        private static final BleManager sBleManager = new BleManager();
    }

    /**
     * Binds the manager to the application. Connections and a scan left from an earlier
     * application are dropped without callbacks.
     */
    public synchronized void init(Application application) {
        if (context != null && context != application) {
            for (Connection connection : new ArrayList<>(connections.values())) {
                connection.closed = true;
                connection.releaseGatt();
            }
            connections.clear();
            stopScan(false);
        }
        context = application;
    }

    public BleManager enableLog(boolean enable) {
        BleLog.isPrint = enable;
        return this;
    }

    /**
     * @param count    how many times a failed connect is tried again
     * @param interval the wait before each new try, in ms
     */
    public synchronized BleManager setReConnectCount(int count, long interval) {
        this.reConnectCount = Math.max(0, count);
        this.reConnectInterval = interval;
        return this;
    }

    /**
     * @param num the largest packet a write sends, in bytes
     */
    public synchronized BleManager setSplitWriteNum(int num) {
        if (num > 0) {
            this.splitWriteNum = num;
        }
        return this;
    }

    public synchronized BleManager setConnectOverTime(long time) {
        this.connectOverTime = time;
        return this;
    }

    public synchronized long getConnectOverTime() {
        return connectOverTime;
    }

    public synchronized BleManager setOperateTimeout(long time) {
        this.operateTimeout = time;
        return this;
    }

    public synchronized void initScanRule(BleScanRuleConfig config) {
        this.scanRuleConfig = config;
    }

    public int getMaxConnectCount() {
        return maxConnectCount;
    }

    public boolean isSupportBle() {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Starts a scan with the rule of initScanRule, stopping a running one first (its listener gets
     * onScanFinish). The listener gets onScanStarted, every result that passes the rule goes as a
     * BleDevice to parser.create, and the scan ends with onScanFinish when cancelScan is called
     * (each time the rule's timeout passes the system scan is renewed), or with onScanError if the
     * system fails it.
     */
    public synchronized void scanWithBackground(final OnScanListener listener, final BeneGearDeviceParser parser) {
        stopScan(true);
        BluetoothAdapter adapter = getAdapter();
        // The LE scanner is null while Bluetooth is off.
        final BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            post(() -> listener.onScanError("Bluetooth not enable"));
            return;
        }
        final Scan newScan = new Scan(scanner, scanRuleConfig, listener, parser);
        scan = newScan;
        post(listener::onScanStarted);
        try {
            newScan.start();
        } catch (RuntimeException e) {
            // For example a SecurityException when a scan permission is missing.
            scan = null;
            post(() -> listener.onScanError("start scan fail: " + e.getMessage()));
            return;
        }
        BleLog.d("scan started");
        long timeOut = newScan.rule.getScanTimeOut();
        if (timeOut > 0) {
            handler().postDelayed(newScan.timeout, timeOut);
        }
    }

    /**
     * Stops the running scan; its listener gets onScanFinish. Does nothing when no scan runs.
     */
    public synchronized void cancelScan() {
        stopScan(true);
    }

    /**
     * Stops the running scan, if any; with finish its listener gets onScanFinish.
     */
    private void stopScan(boolean finish) {
        final Scan stopped = scan;
        if (stopped == null) {
            return;
        }
        scan = null;
        handler().removeCallbacks(stopped.timeout);
        try {
            stopped.scanner.stopScan(stopped);
        } catch (RuntimeException e) {
            // The scanner throws once Bluetooth is off; the scan is over then anyway.
            BleLog.w("stop scan: " + e.getMessage());
        }
        BleLog.d("scan finished");
        if (finish) {
            post(stopped.listener::onScanFinish);
        }
    }

    public synchronized boolean isConnected(BleDevice bleDevice) {
        return bleDevice != null && isConnected(bleDevice.getMac());
    }

    public synchronized boolean isConnected(String mac) {
        Connection connection = mac == null ? null : connections.get(key(mac));
        return connection != null && connection.state == STATE_CONNECTED;
    }

    public synchronized List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Connection connection : connections.values()) {
            if (connection.state == STATE_CONNECTED) {
                list.add(connection.bleDevice);
            }
        }
        return list;
    }

    /**
     * The GATT of a connected device, null when it is not connected.
     */
    public synchronized BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(key(bleDevice.getMac()));
        return connection != null && connection.state == STATE_CONNECTED ? connection.gatt : null;
    }

    /**
     * Connects to the device with this MAC address (either case).
     */
    public BluetoothGatt connect(String mac, final BleGattCallback callback) {
        BluetoothAdapter adapter = getAdapter();
        final String address = mac == null ? null : mac.toUpperCase(Locale.US);
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            post(() -> callback.onConnectFail(null, new BleException(BleException.ERROR_CODE_OTHER, "can not connect to mac " + address)));
            return null;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        return connect(new BleDevice(device, deviceName(device), 0, null, 0), callback);
    }

    /**
     * @return the GATT of the connection, null if none could be started
     */
    public synchronized BluetoothGatt connect(final BleDevice bleDevice, final BleGattCallback callback) {
        if (!isBlueEnable()) {
            post(() -> callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "Bluetooth not enable")));
            return null;
        }
        if (bleDevice == null || bleDevice.getDevice() == null) {
            post(() -> callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "device not found")));
            return null;
        }
        post(callback::onStartConnect);
        Connection connection = connections.get(key(bleDevice.getMac()));
        if (connection != null) {
            connection.callbacks.add(callback);
            if (connection.state == STATE_CONNECTED) {
                final BleDevice device = connection.bleDevice;
                final BluetoothGatt gatt = connection.gatt;
                post(() -> callback.onConnectSuccess(device, gatt, BluetoothGatt.GATT_SUCCESS));
            }
            return connection.gatt;
        }
        connection = new Connection(bleDevice);
        connection.callbacks.add(callback);
        connections.put(connection.key, connection);
        connection.open();
        return connection.gatt;
    }

    /**
     * Ends the device's connection (or connection attempt); every callback of it gets
     * onDisConnected(true, ...). Does nothing for a device without one.
     */
    public synchronized void disconnect(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(key(bleDevice.getMac()));
        if (connection == null) {
            return;
        }
        final BluetoothGatt gatt = connection.gatt;
        final BleDevice device = connection.bleDevice;
        connection.close(new BleException(BleException.ERROR_CODE_OTHER, "device disconnected"));
        BleLog.d("disconnect " + connection.key);
        for (final BleGattCallback callback : connection.callbacks) {
            post(() -> callback.onDisConnected(true, device, gatt, BluetoothGatt.GATT_SUCCESS));
        }
    }

    public synchronized void disconnectAllDevice() {
        for (Connection connection : new ArrayList<>(connections.values())) {
            disconnect(connection.bleDevice);
        }
    }

    public synchronized void destroy() {
        cancelScan();
        disconnectAllDevice();
    }

    public synchronized void read(BleDevice bleDevice, String serviceUuid, String characteristicUuid, final BleReadCallback callback) {
        Target target = target(bleDevice, serviceUuid, characteristicUuid);
        if (target.error != null) {
            final BleException error = target.error;
            post(() -> callback.onReadFailure(error));
            return;
        }
        target.connection.enqueue(new ReadOperation(target.connection, target.characteristic, callback));
    }

    /**
     * Writes the data in packets of the split size, one after another.
     */
    public synchronized void write(BleDevice bleDevice, String serviceUuid, String characteristicUuid, byte[] data, final BleWriteCallback callback) {
        Target target = target(bleDevice, serviceUuid, characteristicUuid);
        if (target.error == null && data == null) {
            target.error = new BleException(BleException.ERROR_CODE_OTHER, "data is null");
        }
        if (target.error != null) {
            final BleException error = target.error;
            post(() -> callback.onWriteFailure(error));
            return;
        }
        int count = Math.max(1, (data.length + splitWriteNum - 1) / splitWriteNum);
        byte[][] packets = new byte[count][];
        for (int i = 0; i < count; i++) {
            packets[i] = Arrays.copyOfRange(data, i * splitWriteNum, Math.min(data.length, (i + 1) * splitWriteNum));
        }
        target.connection.enqueue(new WriteOperation(target.connection, target.characteristic, packets, callback));
    }

    /**
     * Turns notifications on: enables them locally and writes ENABLE_NOTIFICATION_VALUE to the
     * characteristic's CCCD (00002902-...). onNotifySuccess comes once the device has accepted
     * that write; from then on the callback gets the characteristic's notifications, replacing any
     * earlier callback of the same characteristic.
     */
    public synchronized void notify(BleDevice bleDevice, String serviceUuid, String characteristicUuid, final BleNotifyCallback callback) {
        Target target = target(bleDevice, serviceUuid, characteristicUuid);
        if (target.error != null) {
            final BleException error = target.error;
            post(() -> callback.onNotifyFailure(error));
            return;
        }
        target.connection.enqueue(new NotifyOperation(target.connection, target.characteristic, callback, true));
    }

    /**
     * Stops delivering the characteristic's notifications at once, and queues turning them off on
     * the device (no callback).
     *
     * @return false when the device is not connected or the characteristic is not found
     */
    public synchronized boolean stopNotify(BleDevice bleDevice, String serviceUuid, String characteristicUuid) {
        Target target = target(bleDevice, serviceUuid, characteristicUuid);
        if (target.error != null) {
            return false;
        }
        target.connection.notifyCallbacks.remove(target.characteristic.getUuid());
        target.connection.enqueue(new NotifyOperation(target.connection, target.characteristic, null, false));
        return true;
    }

    /**
     * The adapter of the bound application, looked up each time so a changed adapter is followed.
     */
    private BluetoothAdapter getAdapter() {
        if (context == null) {
            return BluetoothAdapter.getDefaultAdapter();
        }
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return bluetoothManager == null ? null : bluetoothManager.getAdapter();
    }

    private synchronized Handler handler() {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private void post(Runnable runnable) {
        handler().post(runnable);
    }

    private static String key(String mac) {
        return mac == null ? "" : mac.toUpperCase(Locale.US);
    }

    /**
     * The system's name for the device; null when it has none or reading it is not permitted.
     */
    private static String deviceName(BluetoothDevice device) {
        try {
            return device.getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    private static UUID parseUuid(String uuid) {
        try {
            return UUID.fromString(uuid);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The connection and characteristic an operation is for, or why there is none.
     */
    private static class Target {
        Connection connection;
        BluetoothGattCharacteristic characteristic;
        BleException error;
    }

    private Target target(BleDevice bleDevice, String serviceUuid, String characteristicUuid) {
        Target target = new Target();
        Connection connection = bleDevice == null ? null : connections.get(key(bleDevice.getMac()));
        if (connection == null || connection.state != STATE_CONNECTED) {
            target.error = new BleException(BleException.ERROR_CODE_OTHER, "device is not connected");
            return target;
        }
        UUID service = parseUuid(serviceUuid);
        BluetoothGattService gattService = service == null ? null : connection.gatt.getService(service);
        if (gattService == null) {
            target.error = new BleException(BleException.ERROR_CODE_OTHER, "service not found: " + serviceUuid);
            return target;
        }
        UUID characteristic = parseUuid(characteristicUuid);
        target.characteristic = characteristic == null ? null : gattService.getCharacteristic(characteristic);
        if (target.characteristic == null) {
            target.error = new BleException(BleException.ERROR_CODE_OTHER, "characteristic not found: " + characteristicUuid);
            return target;
        }
        target.connection = connection;
        return target;
    }

    private static BleDevice toBleDevice(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        String name = record == null ? null : record.getDeviceName();
        if (name == null) {
            name = deviceName(result.getDevice());
        }
        return new BleDevice(result.getDevice(), name, result.getRssi(),
                record == null ? null : record.getBytes(), result.getTimestampNanos());
    }

    /**
     * The rule's MAC must equal the device's (either case), and one of its names must equal the
     * device's name, or be contained in it when the rule is fuzzy. A rule part that is not set
     * lets every device through.
     */
    private static boolean matches(BleScanRuleConfig rule, BleDevice device) {
        String mac = rule.getDeviceMac();
        if (!TextUtils.isEmpty(mac) && !mac.equalsIgnoreCase(device.getMac())) {
            return false;
        }
        String[] names = rule.getDeviceNames();
        if (names == null || names.length == 0) {
            return true;
        }
        String name = device.getName();
        if (name == null) {
            return false;
        }
        for (String ruleName : names) {
            if (ruleName != null && (rule.isFuzzy() ? name.contains(ruleName) : name.equals(ruleName))) {
                return true;
            }
        }
        return false;
    }

    private class Scan extends ScanCallback {
        final BluetoothLeScanner scanner;
        final BleScanRuleConfig rule;
        final OnScanListener listener;
        final BeneGearDeviceParser parser;
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                synchronized (BleManager.this) {
                    if (scan == Scan.this) {
                        // A background scan is not ended by its timeout: the system scan is renewed
                        // (Android stops serving scans older than 30 minutes) and goes on until
                        // cancelScan. BeneGearBle turns a negative (unlimited) timeout into 30 minutes,
                        // and a positive one renews the scan the same way.
                        try {
                            scanner.stopScan(Scan.this);
                            start();
                            handler().postDelayed(this, rule.getScanTimeOut());
                        } catch (RuntimeException e) {
                            scan = null;
                            post(() -> listener.onScanError("restart scan fail: " + e.getMessage()));
                        }
                    }
                }
            }
        };

        Scan(BluetoothLeScanner scanner, BleScanRuleConfig rule, OnScanListener listener, BeneGearDeviceParser parser) {
            this.scanner = scanner;
            this.rule = rule;
            this.listener = listener;
            this.parser = parser;
        }

        /**
         * Starts the system scan. No system filters: the rule's fuzzy names cannot be expressed as
         * ScanFilters, so the whole rule is applied to each result.
         */
        void start() {
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
            scanner.startScan(null, settings, this);
        }

        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            post(() -> {
                synchronized (BleManager.this) {
                    if (scan != Scan.this) {
                        return;
                    }
                }
                BleDevice device = toBleDevice(result);
                if (matches(rule, device)) {
                    parser.create(device, listener);
                }
            });
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(final int errorCode) {
            post(() -> {
                synchronized (BleManager.this) {
                    if (scan != Scan.this) {
                        return;
                    }
                    scan = null;
                    handler().removeCallbacks(timeout);
                }
                listener.onScanError("scan fail, error code " + errorCode);
            });
        }
    }

    /**
     * One device's GATT connection, its callbacks, operation queue and notification callbacks.
     * The GATT events are posted to the main thread and handled there under the manager's lock,
     * so a GATT stack that answers inside a request never re-enters the queue.
     */
    private class Connection extends BluetoothGattCallback {
        final String key;
        final BleDevice bleDevice;
        final List<BleGattCallback> callbacks = new ArrayList<>();
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final ArrayDeque<Operation> queue = new ArrayDeque<>();
        Operation current;
        BluetoothGatt gatt;
        int state;
        int retriesLeft = reConnectCount;
        boolean closed;

        final Runnable connectTimeout = new Runnable() {
            @Override
            public void run() {
                synchronized (BleManager.this) {
                    if (!closed && state != STATE_CONNECTED) {
                        connectFailed(new BleException(BleException.ERROR_CODE_TIMEOUT, "connect timeout"));
                    }
                }
            }
        };

        final Runnable retry = new Runnable() {
            @Override
            public void run() {
                synchronized (BleManager.this) {
                    if (!closed) {
                        open();
                    }
                }
            }
        };

        Connection(BleDevice bleDevice) {
            this.bleDevice = bleDevice;
            this.key = key(bleDevice.getMac());
        }

        void open() {
            state = STATE_CONNECTING;
            BleLog.d("connect " + key);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    gatt = bleDevice.getDevice().connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
                } else {
                    gatt = bleDevice.getDevice().connectGatt(context, false, this);
                }
            } catch (RuntimeException e) {
                gatt = null;
            }
            if (gatt == null) {
                connectFailed(new BleException(BleException.ERROR_CODE_GATT, "connectGatt fail"));
                return;
            }
            handler().postDelayed(connectTimeout, connectOverTime);
        }

        /**
         * Tries again while retries are left, otherwise ends the connection with onConnectFail.
         */
        void connectFailed(final BleException exception) {
            BleLog.d("connect " + key + " fail: " + exception.getDescription());
            handler().removeCallbacks(connectTimeout);
            releaseGatt();
            if (retriesLeft > 0) {
                retriesLeft--;
                state = STATE_CONNECTING;
                handler().postDelayed(retry, reConnectInterval);
                return;
            }
            close(exception);
            for (final BleGattCallback callback : callbacks) {
                post(() -> callback.onConnectFail(bleDevice, exception));
            }
        }

        /**
         * Takes the connection out of use: it leaves the manager, its operations fail with the
         * reason, and its GATT is released. The caller tells the callbacks.
         */
        void close(BleException reason) {
            closed = true;
            if (connections.get(key) == this) {
                connections.remove(key);
            }
            handler().removeCallbacks(connectTimeout);
            handler().removeCallbacks(retry);
            if (current != null) {
                handler().removeCallbacks(current);
                current.fail(reason);
                current = null;
            }
            while (!queue.isEmpty()) {
                queue.poll().fail(reason);
            }
            notifyCallbacks.clear();
            releaseGatt();
        }

        /**
         * Disconnects and closes the GATT. Events of a released GATT are ignored.
         */
        void releaseGatt() {
            BluetoothGatt released = gatt;
            gatt = null;
            if (released != null) {
                try {
                    released.disconnect();
                    released.close();
                } catch (RuntimeException e) {
                    BleLog.w("release gatt: " + e.getMessage());
                }
            }
        }

        void enqueue(Operation operation) {
            queue.add(operation);
            next();
        }

        void next() {
            while (current == null && !queue.isEmpty()) {
                Operation operation = queue.poll();
                current = operation;
                if (!launch(operation)) {
                    current = null;
                    operation.fail(new BleException(BleException.ERROR_CODE_GATT, "gatt refused the request"));
                }
            }
        }

        /** Sends the operation's (next) request and arms its operate timeout; false if the GATT refused it. */
        boolean launch(Operation operation) {
            boolean started;
            try {
                started = operation.start();
            } catch (RuntimeException e) {
                started = false;
            }
            if (started) {
                handler().postDelayed(operation, operateTimeout);
            }
            return started;
        }

        void finish(Operation operation) {
            handler().removeCallbacks(operation);
            current = null;
            next();
        }

        /**
         * The current operation if it is of this type and for this characteristic, else null.
         */
        <T extends Operation> T current(Class<T> type, BluetoothGattCharacteristic characteristic) {
            if (type.isInstance(current) && characteristic != null
                    && current.characteristic.getUuid().equals(characteristic.getUuid())) {
                return type.cast(current);
            }
            return null;
        }

        /**
         * Runs a GATT event on the main thread if it is for this connection's live GATT.
         */
        void onEvent(final BluetoothGatt eventGatt, final Runnable event) {
            post(() -> {
                synchronized (BleManager.this) {
                    if (!closed && eventGatt == gatt) {
                        event.run();
                    }
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt eventGatt, final int status, final int newState) {
            onEvent(eventGatt, () -> {
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (state == STATE_CONNECTING) {
                        state = STATE_DISCOVERING;
                        if (!gatt.discoverServices()) {
                            connectFailed(new BleException(BleException.ERROR_CODE_GATT, "discover services fail"));
                        }
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    if (state == STATE_CONNECTED) {
                        final BluetoothGatt lostGatt = gatt;
                        close(new BleException(BleException.ERROR_CODE_OTHER, "device disconnected"));
                        BleLog.d("connection lost " + key + ", status " + status);
                        for (final BleGattCallback callback : callbacks) {
                            post(() -> callback.onDisConnected(false, bleDevice, lostGatt, status));
                        }
                    } else {
                        connectFailed(new BleException(BleException.ERROR_CODE_GATT, "connect fail, gatt status " + status));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt eventGatt, final int status) {
            onEvent(eventGatt, () -> {
                if (state != STATE_DISCOVERING) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    connectFailed(new BleException(BleException.ERROR_CODE_GATT, "discover services fail, gatt status " + status));
                    return;
                }
                handler().removeCallbacks(connectTimeout);
                state = STATE_CONNECTED;
                retriesLeft = reConnectCount;
                BleLog.d("connected " + key);
                final BluetoothGatt connectedGatt = gatt;
                for (final BleGattCallback callback : callbacks) {
                    post(() -> callback.onConnectSuccess(bleDevice, connectedGatt, status));
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt eventGatt, final BluetoothGattCharacteristic characteristic, final byte[] value, final int status) {
            onEvent(eventGatt, () -> {
                ReadOperation operation = current(ReadOperation.class, characteristic);
                if (operation == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    final BleReadCallback callback = operation.callback;
                    post(() -> callback.onReadSuccess(value));
                } else {
                    operation.fail(new BleException(BleException.ERROR_CODE_GATT, "read fail, gatt status " + status));
                }
                finish(operation);
            });
        }

        /**
         * The form used below API 33; the value is taken from the characteristic at once.
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt eventGatt, BluetoothGattCharacteristic characteristic, int status) {
            onCharacteristicRead(eventGatt, characteristic, copy(characteristic.getValue()), status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt eventGatt, final BluetoothGattCharacteristic characteristic, final int status) {
            onEvent(eventGatt, () -> {
                WriteOperation operation = current(WriteOperation.class, characteristic);
                if (operation == null) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    operation.fail(new BleException(BleException.ERROR_CODE_GATT, "write fail, gatt status " + status));
                    finish(operation);
                    return;
                }
                final BleWriteCallback callback = operation.callback;
                final int written = operation.index + 1;
                final int total = operation.packets.length;
                final byte[] packet = operation.packets[operation.index];
                post(() -> callback.onWriteSuccess(written, total, packet));
                operation.index++;
                if (operation.index >= total) {
                    finish(operation);
                    return;
                }
                handler().removeCallbacks(operation);
                if (!launch(operation)) {
                    operation.fail(new BleException(BleException.ERROR_CODE_GATT, "gatt refused the request"));
                    finish(operation);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt eventGatt, final BluetoothGattDescriptor descriptor, final int status) {
            onEvent(eventGatt, () -> {
                NotifyOperation operation = current(NotifyOperation.class, descriptor.getCharacteristic());
                if (operation == null || !CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    operation.fail(new BleException(BleException.ERROR_CODE_GATT, "notify fail, gatt status " + status));
                } else if (operation.enable) {
                    final BleNotifyCallback callback = operation.callback;
                    notifyCallbacks.put(operation.characteristic.getUuid(), callback);
                    post(callback::onNotifySuccess);
                }
                finish(operation);
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt eventGatt, final BluetoothGattCharacteristic characteristic, final byte[] value) {
            onEvent(eventGatt, () -> {
                final BleNotifyCallback callback = notifyCallbacks.get(characteristic.getUuid());
                if (callback != null) {
                    post(() -> callback.onCharacteristicChanged(value));
                }
            });
        }

        /**
         * The form used below API 33; the value is copied at once, before the next notification
         * overwrites it.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt eventGatt, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(eventGatt, characteristic, copy(characteristic.getValue()));
        }
    }

    private static byte[] copy(byte[] value) {
        return value == null ? null : value.clone();
    }

    /**
     * One queued GATT request. Run as a Runnable it is the operate timeout.
     */
    private abstract class Operation implements Runnable {
        final Connection connection;
        final BluetoothGattCharacteristic characteristic;

        Operation(Connection connection, BluetoothGattCharacteristic characteristic) {
            this.connection = connection;
            this.characteristic = characteristic;
        }

        /**
         * Issues the request; false when the GATT refuses it.
         */
        abstract boolean start();

        /**
         * Tells the caller the operation failed.
         */
        abstract void fail(BleException exception);

        @Override
        public void run() {
            synchronized (BleManager.this) {
                if (connection.current == this) {
                    fail(new BleException(BleException.ERROR_CODE_TIMEOUT, "operate timeout"));
                    connection.finish(this);
                }
            }
        }
    }

    private class ReadOperation extends Operation {
        final BleReadCallback callback;

        ReadOperation(Connection connection, BluetoothGattCharacteristic characteristic, BleReadCallback callback) {
            super(connection, characteristic);
            this.callback = callback;
        }

        @Override
        boolean start() {
            return connection.gatt.readCharacteristic(characteristic);
        }

        @Override
        void fail(final BleException exception) {
            post(() -> callback.onReadFailure(exception));
        }
    }

    private class WriteOperation extends Operation {
        final byte[][] packets;
        final BleWriteCallback callback;
        /**
         * The packet being written.
         */
        int index;

        WriteOperation(Connection connection, BluetoothGattCharacteristic characteristic, byte[][] packets, BleWriteCallback callback) {
            super(connection, characteristic);
            this.packets = packets;
            this.callback = callback;
        }

        /**
         * Writes the current packet, with response when the characteristic allows it.
         */
        @Override
        boolean start() {
            int writeType = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                    ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                    : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return connection.gatt.writeCharacteristic(characteristic, packets[index], writeType) == BluetoothStatusCodes.SUCCESS;
            }
            characteristic.setWriteType(writeType);
            characteristic.setValue(packets[index]);
            return connection.gatt.writeCharacteristic(characteristic);
        }

        @Override
        void fail(final BleException exception) {
            post(() -> callback.onWriteFailure(exception));
        }
    }

    /**
     * Turns notifications on (with a callback) or off (without one).
     */
    private class NotifyOperation extends Operation {
        final BleNotifyCallback callback;
        final boolean enable;

        NotifyOperation(Connection connection, BluetoothGattCharacteristic characteristic, BleNotifyCallback callback, boolean enable) {
            super(connection, characteristic);
            this.callback = callback;
            this.enable = enable;
        }

        @Override
        boolean start() {
            if (!connection.gatt.setCharacteristicNotification(characteristic, enable)) {
                return false;
            }
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor == null) {
                return false;
            }
            byte[] value = enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return connection.gatt.writeDescriptor(descriptor, value) == BluetoothStatusCodes.SUCCESS;
            }
            descriptor.setValue(value);
            return connection.gatt.writeDescriptor(descriptor);
        }

        @Override
        void fail(final BleException exception) {
            if (callback != null) {
                post(() -> callback.onNotifyFailure(exception));
            }
        }
    }
}

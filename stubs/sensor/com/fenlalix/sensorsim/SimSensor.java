/*
 * Stands in for the BeneGear sensor hardware: a simulated BLE peripheral on Robolectric's Bluetooth
 * shadows. It advertises its scan records, offers the BeneGear service (197A1820-…) and the Device
 * Information service, and answers reads, writes and notifications from its own state.
 */
package com.fenlalix.sensorsim;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One simulated sensor. Creating it places it in range at the given address; {@link #advertise()}
 * makes it heard (queued for the next scan, or pushed to the running ones). Connections made by the
 * app to its address reach it through the device shadow's GATT connection interceptor.
 */
public abstract class SimSensor {
    public static final UUID SERVICE = custom("1820");
    static final UUID WAVE_PARAM = custom("2AA3"), WAVE = custom("2AA1"), MODE = custom("5AA2"),
            CLOCK = custom("5AA0"), DISK = custom("5AA1"), CCCD = std("2902");
    static final String[] DIS = {"2A29", "2A24", "2A25", "2A27", "2A26"};
    /** The flags AD that starts every advert, and the service UUID as uuids(..) takes it. */
    static final byte[] FLAGS = ad(0x01, new byte[]{6});
    static final String SERVICE_HEX = SERVICE.toString().replace("-", "");

    public final BluetoothDevice device;
    public final String mac;
    public String name;
    public int rssi = -60;
    /** False: the sensor is switched off or out of range, so connection attempts get no answer. */
    public boolean inRange = true;
    /** Device Information strings, in the order 2A29, 2A24, 2A25, 2A27, 2A26. */
    public String[] info;
    /** Wall-clock time (ms) at which the device clock (seconds, read on 5AA0) stood at 0. */
    long bootMs = System.currentTimeMillis() - 86_400_000L;
    /** GATT clients connected (or once connected) to this sensor. */
    final List<Link> links = new ArrayList<>();

    final Handler air = new Handler(Looper.getMainLooper());
    private final List<BluetoothGattService> table = new ArrayList<>();
    /** Stored records per download command, in the order recorded (oldest first). */
    final Map<String, List<Record>> disk = new HashMap<>();
    /** The transfers left for the current download command, newest first. */
    private List<List<byte[]>> session = new ArrayList<>();
    private boolean streamed;

    protected SimSensor(String mac, String name, String... info) {
        this.mac = mac;
        this.name = name;
        this.info = info;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int rw = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        add(s, WAVE_PARAM, BluetoothGattCharacteristic.PROPERTY_READ);
        add(s, WAVE, notify);
        add(s, MODE, rw);
        add(s, CLOCK, BluetoothGattCharacteristic.PROPERTY_READ);
        add(s, DISK, rw | notify);
        BluetoothGattService d = new BluetoothGattService(std("180A"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String id : DIS) {
            add(d, std(id), BluetoothGattCharacteristic.PROPERTY_READ);
        }
        table.add(s);
        table.add(d);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
    }

    static UUID custom(String id) {
        return UUID.fromString("197A" + id + "-13CE-11E5-A56D-0002A5D5C51B");
    }

    static UUID std(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805F9B34FB");
    }

    private static void add(BluetoothGattService s, UUID uuid, int props) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, props,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.setValue(new byte[1]);
        if ((props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        s.addCharacteristic(c);
    }

    // ---------------------------------------------------------------- advertising

    /** The raw advertising record of the next advert. */
    abstract byte[] advert();

    /** Name carried in the advert's local-name field (the phone's cached device name follows it). */
    String advertisedName() {
        return name;
    }

    /**
     * Sends the sensor's current advert: queued with the scanner shadow when no scan runs (a scan
     * started later receives it), otherwise delivered to every running scan.
     */
    public void advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            return; // Bluetooth off: nobody hears it
        }
        shadowOf(device).setName(advertisedName());
        ShadowBluetoothLeScanner s = shadowOf(scanner);
        ScanResult r = new ScanResult(device, ScanRecord.parseFromBytes(advert()), rssi,
                SystemClock.elapsedRealtimeNanos());
        if (s.getScanCallbacks().isEmpty()) {
            s.addScanResult(r);
        }
        for (ScanCallback cb : new ArrayList<>(s.getScanCallbacks())) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
        }
    }

    /** One AD structure: length, type, data. */
    static byte[] ad(int type, byte[] data) {
        byte[] b = new byte[data.length + 2];
        b[0] = (byte) (data.length + 1);
        b[1] = (byte) type;
        System.arraycopy(data, 0, b, 2, data.length);
        return b;
    }

    /** A "complete list of 128-bit service UUIDs" AD; each UUID given as 32 hex digits, stored byte-reversed. */
    static byte[] uuids(String... hex) {
        byte[] b = new byte[16 * hex.length];
        for (int u = 0; u < hex.length; u++) {
            for (int i = 0; i < 16; i++) {
                b[u * 16 + 15 - i] = (byte) Integer.parseInt(hex[u].substring(2 * i, 2 * i + 2), 16);
            }
        }
        return ad(0x07, b);
    }

    /** The local-name AD; none for a nameless advert. */
    static byte[] nameAd(String name) {
        return name == null ? new byte[0] : ad(0x09, name.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            o.write(p, 0, p.length);
        }
        return o.toByteArray();
    }

    /** Writes v little-endian into n bytes of b at off. */
    static void le(byte[] b, int off, int n, long v) {
        for (int i = 0; i < n; i++) {
            b[off + i] = (byte) (v >> (8 * i));
        }
    }

    // ---------------------------------------------------------------- GATT

    private void onNewGatt(BluetoothGatt gatt) {
        if (!inRange) {
            return; // no answer: the phone's connection attempt times out
        }
        ShadowBluetoothGatt sg = shadowOf(gatt);
        Link link = new Link(gatt, sg.getGattCallback());
        sg.setGattCallback(link);
        for (BluetoothGattService s : table) {
            sg.addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                sg.allowCharacteristicNotification(c);
            }
        }
        links.add(link);
        air.post(() -> sg.notifyConnection(mac));
    }

    /** True while some client holds a connection to the sensor. */
    public boolean connected() {
        for (Link l : links) {
            if (l.up()) {
                return true;
            }
        }
        return false;
    }

    static String id(UUID u) {
        return u.toString().substring(4, 8).toUpperCase();
    }

    /** The value a read of this characteristic returns now. */
    byte[] read(UUID u) {
        String id = id(u);
        int dis = Arrays.asList(DIS).indexOf(id);
        if (dis >= 0) {
            return info[dis].getBytes(StandardCharsets.UTF_8);
        }
        if (id.equals("5AA0")) {
            byte[] b = new byte[4];
            le(b, 0, 4, clock());
            return b;
        }
        if (id.equals("5AA1")) {
            byte[] b = new byte[3];
            le(b, 1, 2, session.size());
            return b;
        }
        return answer(id);
    }

    /** Device clock in seconds. */
    public long clock() {
        return (System.currentTimeMillis() - bootMs) / 1000;
    }

    /** Read answers of the kind-specific characteristics (2AA3, 5AA2). */
    byte[] answer(String id) {
        return new byte[1];
    }

    /** A write arrived on characteristic id. */
    private void write(Link l, UUID u, byte[] v) {
        String s = new String(v, StandardCharsets.ISO_8859_1);
        if (id(u).equals("5AA1")) {
            diskCommand(l, s);
        } else {
            command(l, id(u), v, s);
        }
    }

    /** Commands on other characteristics than 5AA1 (the EEG mode and name commands). */
    void command(Link l, String id, byte[] v, String s) {
    }

    /** A client switched notifications of characteristic u on or off. */
    void subscribed(Link l, UUID u, boolean on) {
    }

    /** Pushes one notification of characteristic u to client l (in order, through the main looper). */
    void push(Link l, UUID u, byte[] v) {
        air.post(() -> {
            if (l.on.contains(u) && l.up()) {
                BluetoothGattCharacteristic c = l.gatt.getService(SERVICE).getCharacteristic(u);
                c.setValue(v);
                shadowOf(l.gatt).getGattCallback().onCharacteristicChanged(l.gatt, c, v);
            }
        });
    }

    /**
     * The hook between the phone's GATT client and its callback: the sensor takes each written value
     * before the client hears the write succeed, answers each read from its state, and follows the
     * notification switches (CCCD writes) and the link state.
     */
    final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        /** Characteristics this client has switched notifications on for. */
        final Set<UUID> on = Collections.synchronizedSet(new HashSet<>());

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        boolean up() {
            ShadowBluetoothGatt sg = shadowOf(gatt);
            return sg.isConnected() && !sg.isClosed();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState != BluetoothProfile.STATE_CONNECTED) {
                on.clear();
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int status) {
            byte[] a = read(c.getUuid());
            c.setValue(a);
            app.onCharacteristicRead(g, c, a, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            c.setValue(read(c.getUuid()));
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            write(this, c.getUuid(), c.getValue());
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v) {
            app.onCharacteristicChanged(g, c, v);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            UUID u = d.getCharacteristic().getUuid();
            boolean enable = d.getValue() != null && d.getValue().length > 0 && d.getValue()[0] != 0;
            if (enable) {
                on.add(u);
            } else {
                on.remove(u);
            }
            subscribed(this, u, enable);
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] v) {
            app.onDescriptorRead(g, d, status, v);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorRead(g, d, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }
    }

    // ---------------------------------------------------------------- stored records

    /** One stored record (a "page") of one kind, as the classic transfer sends it. */
    static final class Record {
        final int type, bits, interval;
        final long startMs, extra;
        final byte[] payload;

        Record(int type, int bits, long startMs, int interval, long extra, byte[] payload) {
            this.type = type;
            this.bits = bits;
            this.startMs = startMs;
            this.interval = interval;
            this.extra = extra;
            this.payload = payload;
        }
    }

    void store(String command, Record r) {
        disk.computeIfAbsent(command, k -> new ArrayList<>()).add(r);
    }

    /** The records of a download command, newest first. */
    List<Record> newestFirst(String command) {
        List<Record> list = new ArrayList<>(disk.getOrDefault(command, Collections.emptyList()));
        list.sort((a, b) -> Long.compare(b.startMs, a.startMs));
        return list;
    }

    /** A time on the device clock (seconds). */
    long deviceTime(long ms) {
        return (ms - bootMs) / 1000;
    }

    /**
     * The transfers a download command offers, newest first: in the classic format, one record
     * each (header notification, then the rest in chunks after an index byte).
     */
    List<List<byte[]>> transfers(String command) {
        List<List<byte[]>> list = new ArrayList<>();
        for (Record r : newestFirst(command)) {
            boolean wide = r.type == 16 || r.type == 17; // density and steps carry 4 more header bytes
            int start = wide ? 16 : 12;
            byte[] head = new byte[20];
            head[1] = (byte) r.type;
            head[2] = (byte) r.bits;
            le(head, 3, 3, r.payload.length + (wide ? 15 : 11));
            le(head, 6, 2, r.interval);
            le(head, 8, 4, deviceTime(r.startMs));
            if (r.type == 16) {
                le(head, 12, 4, deviceTime(r.extra));
            } else if (r.type == 17) {
                le(head, 12, 4, r.extra);
            }
            int n = Math.min(20 - start, r.payload.length);
            System.arraycopy(r.payload, 0, head, start, n);
            list.add(chunks(head, Arrays.copyOfRange(r.payload, n, r.payload.length), 1));
        }
        return list;
    }

    /** head, then rest in notifications of an index byte (counting from k) and up to 19 bytes. */
    static List<byte[]> chunks(byte[] head, byte[] rest, int k) {
        List<byte[]> out = new ArrayList<>();
        out.add(head);
        for (int i = 0; i < rest.length; i += 19, k++) {
            out.add(cat(new byte[]{(byte) k}, Arrays.copyOfRange(rest, i, Math.min(i + 19, rest.length))));
        }
        return out;
    }

    /**
     * The download protocol on 5AA1: a read command opens the transfers of its kind, *pack_N=6#
     * streams the newest one left and *end#, *next# (or *finish#) after a stream drops it, *error#
     * ends the session. A read of 5AA1 returns how many are left.
     */
    private void diskCommand(Link l, String s) {
        if (s.equals("*pack_N=6#")) {
            if (!session.isEmpty()) {
                streamed = true;
                for (byte[] n : session.get(0)) {
                    push(l, DISK, n);
                }
                push(l, DISK, "*end#".getBytes(StandardCharsets.US_ASCII));
            }
        } else if (s.equals("*next#") || s.equals("*finish#")) {
            if (streamed && !session.isEmpty()) {
                session.remove(0);
            }
            streamed = false;
        } else if (s.equals("*error#")) {
            session = new ArrayList<>();
        } else {
            session = transfers(s);
            streamed = false;
        }
    }
}

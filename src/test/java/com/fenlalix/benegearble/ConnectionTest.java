/*
 * Drives the library object ble against simulated EEG sensors to check connecting and
 * disconnecting, the connected-device count and its upper limit, the connect timeout with its
 * retry, the error text with and without debug, logging, and destroy. Each step's outcome is read
 * from the event strings in a recorder such as rec. The tests first wait with await for a
 * condition, or advance time with idle and idleFor, and then assert.
 */
package com.fenlalix.benegearble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlalix.benegearble.benegear.bean.eeg.EEGDevice;
import com.fenlalix.sensorsim.EegSensor;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;


/** Jobs 2 and 10: connect, disconnect, connection state and count, the connection gate; timeout, debug, log, destroy. */
public class ConnectionTest extends BleTestBase {

    @Test
    public void connectDisconnectAndTheMaximumConnectionGate() {
        EegSensor sensor = new EegSensor("C0:30:00:00:00:01", "BeneEEG");
        EEGDevice device = eeg(sensor);
        ble.connect(device, rec);
        // connect reports asynchronously, so state is read only after the connected event; by then
        // startConnect must already be recorded.
        await(() -> rec.has("connected"));
        assertTrue(rec.has("startConnect"));
        assertTrue(ble.isConnected(device));
        assertTrue(ble.isConnected(sensor.mac));
        assertEquals(1, ble.getConnectedDeviceCount());
        assertTrue(sensor.connected());
        ble.disconnect(device);
        idle();
        assertTrue(rec.has("disconnected:true"));
        assertFalse(ble.isConnected(device));
        assertFalse(ble.isConnected(sensor.mac));
        assertFalse(sensor.connected());
        assertEquals(0, ble.getConnectedDeviceCount());

        // Fills every connection slot with fresh sensors, each with its own Rec. The %02X format
        // gives each one a distinct MAC, so that i=10 ends in 0A, and the first device, now
        // disconnected, finds no free slot.
        int max = ble.getMaxConnectCount();
        for (int i = 0; i < max; i++) {
            ble.connect(eeg(new EegSensor(String.format("C0:31:00:00:00:%02X", i), "EEG " + i)), new Rec());
        }
        await(() -> ble.getConnectedDeviceCount() == max);
        // Each of these four calls needs a connection, so with all slots taken each reports the
        // same error, giving the count of 4 below.
        ble.reviseMode(device, 1, 1, 1, rec);
        ble.queryEEGThresholdValue(device, true, rec);
        ble.getDeviceInfo(device, rec);
        ble.readDeviceMemory(device, rec);
        idle();
        assertEquals(4, rec.count("error:Exceeded the maximum number of connections"));
        assertFalse(sensor.connected());
    }

    @Test
    public void connectTimeoutDebugLogAndDestroy() throws Exception {
        EegSensor off = new EegSensor("C0:32:00:00:00:01", "BeneEEG");
        off.inRange = false;
        ble.setConnectOverTime(1000);
        assertEquals(1000, ble.getConnectOverTime());
        ble.connect(eeg(off), rec);
        idleFor(6900); // first try times out after 1 s, the one retry of init starts 5 s later
        // The retry starts at 6 s and is still inside its 1 s timeout at 6.9 s, so connectFail
        // appears only in the next 200 ms, by 7.1 s.
        assertFalse(rec.has("connectFail"));
        idleFor(200);
        assertTrue(rec.has("connectFail"));

        // The out-of-range sensor makes every read fail. Without debug the error text is the
        // generic one; with debug it begins with connect fail.
        Rec plain = new Rec();
        ble.readDeviceMemory(eeg(off), plain);
        idleFor(8000);
        assertTrue(plain.has("error:read fail,please try again"));
        ble.setDebug(true); // detailed errors (and the SDK's log)
        Rec debug = new Rec();
        ble.readDeviceMemory(eeg(off), debug);
        idleFor(8000);
        ble.setDebug(false);
        assertTrue(debug.has("error:connect fail "));

        ble.enableLog(true);
        EegSensor on = new EegSensor("C0:32:00:00:00:02", "BeneEEG");
        ble.scan(rec);
        ble.connect(eeg(on), rec);
        await(() -> rec.has("connected"));
        ble.enableLog(false);
        // Under Robolectric, ShadowLog keeps the Android log calls, so any entry under this tag
        // shows that enableLog produced output while connecting.
        assertFalse(ShadowLog.getLogsForTag("Benegearble").isEmpty());

        // destroy ends both the running scan and the open connection, and each ending is recorded
        // in rec.
        ble.destroy();
        idle();
        assertTrue(rec.has("scanFinish"));
        assertTrue(rec.has("disconnected:true"));
        assertFalse(on.connected());
    }
}

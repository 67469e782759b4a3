/*
 * Reads the Device Information values of a simulated EEG sensor through getDeviceInfo and
 * getSerialNumberID. The checks cover the values returned and whether the connection is kept after
 * each read.
 */
package com.fenlalix.benegearble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlalix.benegearble.benegear.bean.DeviceInfo;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGDevice;
import com.fenlalix.sensorsim.EegSensor;

import org.junit.Test;

import java.util.Arrays;

/** Jobs 3 and 4: the Device Information service, the serial number. */
public class DeviceInfoTest extends BleTestBase {

    @Test
    public void deviceInfoAndSerialNumber() {
        EegSensor sensor = new EegSensor("C0:40:00:00:00:01", "BeneEEG");
        // The five strings come back as manufacturer, model, serial, hardware and firmware, in
        // that order, as the list comparison below checks.
        sensor.info = new String[]{"Fenlalix", "BG-EEG2", "EEG-1.1.b-0042", "HW 2.0", "FW 1.1.b"};
        EEGDevice device = eeg(sensor);
        ble.getDeviceInfo(device, rec);
        await(() -> rec.has("success") && !ble.isConnected(device)); // reads, then disconnects
        DeviceInfo info = rec.last(DeviceInfo.class);
        assertEquals("BeneEEG", info.getDeviceName());
        assertEquals(sensor.mac, info.getMacAddress());
        assertEquals(Arrays.asList(sensor.info), Arrays.asList(info.getManufacturerName(), info.getModelID(),
                info.getSerialID(), info.getHardwareVersion(), info.getFirmwareVersion()));

        Rec keep = new Rec();
        // With false the device stays connected after the read, and the recorder holds exactly
        // start, connected and success, with no disconnect event in between.
        ble.getSerialNumberID(device, false, keep);
        await(() -> keep.has("success"));
        assertEquals(Arrays.asList("start", "connected", "success"), keep.events);
        assertEquals("EEG-1.1.b-0042", keep.last(String.class));
        assertTrue(ble.isConnected(device));
        Rec drop = new Rec();
        ble.getSerialNumberID(device, drop); // already connected; disconnects after the read
        await(() -> drop.has("success") && !ble.isConnected(device));
        assertEquals("EEG-1.1.b-0042", drop.last(String.class));
        assertFalse(sensor.connected());
    }
}

/*
 * Renames a simulated EEG sensor with setNewDeviceName and checks the name the sensor keeps. It
 * also checks that the connection is kept, that a name over 17 bytes is refused, and that a later
 * scan reports the new name.
 */
package com.fenlalix.benegearble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlalix.benegearble.benegear.bean.eeg.EEGDevice;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGPackage;
import com.fenlalix.sensorsim.EegSensor;

import org.junit.Test;

/** Job 9: a new name of up to 10 bytes, a longer one (in two parts), the 17-byte limit. */
public class RenameTest extends BleTestBase {

    @Test
    public void newNamesAreKeptAndAdvertised() {
        EegSensor sensor = new EegSensor("C0:90:00:00:00:01", "BeneEEG");
        EEGDevice device = eeg(sensor);
        ble.setNewDeviceName(device, "Lab-1", rec);
        await(() -> rec.has("success"));
        assertEquals("Lab-1", rec.last(String.class));
        assertEquals("Lab-1", sensor.name);
        assertTrue(ble.isConnected(device)); // no disconnect

        Rec longer = new Rec();
        ble.setNewDeviceName(device, "Physics-Lab-Room9", longer); // 17 bytes: 10, then 7
        await(() -> longer.has("success"));
        assertEquals("Physics-Lab-Room9", sensor.name);
        Rec tooLong = new Rec();
        // At 18 bytes the name is refused at once, with no waiting and before anything is written,
        // so the previous name stays.
        ble.setNewDeviceName(device, "Physics-Lab-Room10", tooLong);
        assertTrue(tooLong.has("error:exceeding 17 bytes"));
        assertEquals("Physics-Lab-Room9", sensor.name);

        // The advert sent after scanning starts carries the stored name, and the scan's package
        // reports it.
        ble.scan(rec);
        sensor.advertise();
        await(() -> rec.has("eeg"));
        assertEquals("Physics-Lab-Room9", rec.last(EEGPackage.class).getDeviceName());
    }
}

/*
 * Queries and revises the three EEG levels of a simulated sensor, and checks that values out of
 * range are refused before any connection. The sensor's levels string is set or read directly to
 * see what the device holds. Each call's recorder shows whether the call succeeded and whether the
 * device stayed connected.
 */
package com.fenlalix.benegearble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlalix.benegearble.benegear.bean.EEGThresholdValue;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGDevice;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGModeType;
import com.fenlalix.sensorsim.EegSensor;

import org.junit.Test;

import java.util.Arrays;

/** Jobs 5 and 6: query the EEG levels, revise them (one level or all three), the range errors. */
public class EegLevelsTest extends BleTestBase {

    @Test
    public void levelsAreQueriedAndRevised() {
        EegSensor sensor = new EegSensor("C0:50:00:00:00:01", "BeneEEG");
        sensor.levels = "05" + "0030" + "7"; // control 5, focus 2, power 7
        EEGDevice device = eeg(sensor);
        // With true the query disconnects afterwards, which the await waits for.
        ble.queryEEGThresholdValue(device, true, rec);
        await(() -> rec.has("success") && !ble.isConnected(device));
        EEGThresholdValue value = rec.last(EEGThresholdValue.class);
        assertEquals(2, value.getFocusLevel());
        assertEquals(5, value.getControlLevel());
        assertEquals(7, value.getControlPowerLevel());

        Rec focus = new Rec();
        ble.reviseMode(device, EEGModeType.FOCUS_LEVEL, 4, false, focus); // keeps the others, stays connected
        await(() -> focus.has("success"));
        // Only the middle part changed, from 0030 to 0080, so a focus revision rewrites just its
        // own field.
        assertEquals("05" + "0080" + "7", sensor.levels);
        assertTrue(ble.isConnected(device));
        Rec control = new Rec();
        // The overload without the boolean disconnects after writing, as the wait on isConnected
        // shows.
        ble.reviseMode(device, EEGModeType.CONTROL_LEVEL, 7, control);
        await(() -> control.has("success") && !ble.isConnected(device));
        Rec power = new Rec();
        ble.reviseMode(device, EEGModeType.CONTROL_POWER_LEVEL, 1, power);
        await(() -> power.has("success") && !ble.isConnected(device));
        // The outer fields now hold control 7 and power 1, while the focus part from the first
        // revision is kept.
        assertEquals("07" + "0080" + "1", sensor.levels);
        Rec all = new Rec();
        // All three levels at once, in the order focus, control, power, as the query below returns
        // 1, 6, 9.
        ble.reviseMode(device, 1, 6, 9, all);
        await(() -> all.has("success") && !ble.isConnected(device));
        Rec query = new Rec();
        ble.queryEEGThresholdValue(device, true, query);
        await(() -> query.has("success"));
        value = query.last(EEGThresholdValue.class);
        assertEquals(Arrays.asList(1, 6, 9),
                Arrays.asList(value.getFocusLevel(), value.getControlLevel(), value.getControlPowerLevel()));
    }

    @Test
    public void levelsOutOfRangeAreRefused() {
        EegSensor sensor = new EegSensor("C0:51:00:00:00:01", "BeneEEG");
        EEGDevice device = eeg(sensor);
        // Each call passes one value outside its range: focus 5, control 0, power 10, then -1, 8
        // and 0 for the same three fields through the three-level overload.
        ble.reviseMode(device, EEGModeType.FOCUS_LEVEL, 5, rec);
        ble.reviseMode(device, EEGModeType.CONTROL_LEVEL, 0, rec);
        ble.reviseMode(device, EEGModeType.CONTROL_POWER_LEVEL, 10, rec);
        ble.reviseMode(device, -1, 1, 1, rec);
        ble.reviseMode(device, 1, 8, 1, rec);
        ble.reviseMode(device, 1, 1, 0, rec);
        idleFor(1000);
        // Each refusal follows its own start event. The sensor is never connected, so it keeps its
        // starting levels.
        assertEquals(Arrays.asList("start", "error:focusLevel beyond range", "start", "error:controlLevel beyond range",
                "start", "error:controlPowerLevel beyond range", "start", "error:focusLevel beyond range",
                "start", "error:controlLevel beyond range", "start", "error:controlPowerLevel beyond range"), rec.events);
        assertFalse(sensor.connected());
        assertEquals("02" + "0060" + "3", sensor.levels);
    }
}

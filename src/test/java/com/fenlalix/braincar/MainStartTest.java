package com.fenlalix.braincar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.arialyy.aria.core.scheduler.TaskSchedulers;
import com.fenlalix.braincar.base.LocalDataScanner;
import com.fenlalix.braincar.event.FragmentSwitchoverEvent;
import com.fenlalix.braincar.event.StartScanEvent;
import com.fenlalix.braincar.utils.SharedpreferencesUtils;
import com.fenlalix.braincar.view.FocusTrainingFragment;
import com.fenlalix.braincar.view.HomeFragment;
import com.fenlalix.braincar.view.SettingFragment;
import com.fenlalix.sensorsim.EegSensor;
import com.fenlalix.serversim.UpdateServer;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 14: the main screen's start chain (location, Bluetooth, permissions, then scanning, the start-scan event,
 * Aria and the update check), its tabs and back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest {
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    private final LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        // The update check 5 s after the start goes to the server stand-in, which holds a newer build (71 > 70).
        server = UpdateServer.start(0).app(71, "1.7.1", new byte[]{1});
        System.setProperty("braincar.server", server.url());
        EventBus.getDefault().removeAllStickyEvents();
        LocalDataScanner.getIntance().cancelScan();
        LocalDataScanner.getIntance().clearAllSensor();
    }

    @After
    public void tearDown() {
        LocalDataScanner.getIntance().cancelScan();
        EventBus.getDefault().removeAllStickyEvents();
        server.stop();
        System.clearProperty("braincar.server");
    }

    /** Sets the phone up (BLE feature, Bluetooth, location, permissions) and opens the main screen. */
    private MainActivity start(boolean ble, boolean bluetooth, boolean locationOn, boolean granted) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble);
        shadowOf(adapter).setEnabled(bluetooth);
        shadowOf(location).setLocationEnabled(locationOn);
        if (granted) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        } else {
            shadowOf(app).denyPermissions(PERMISSIONS);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GuideTest.idle();
        return main;
    }

    /** The tab fragment shown in flMain, null if none. */
    private static Fragment shownTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    private static int color(MainActivity main, int textId) {
        return ((TextView) main.findViewById(textId)).getCurrentTextColor();
    }

    private static androidx.appcompat.app.AlertDialog dialog() {
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(androidx.appcompat.app.AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(androidx.appcompat.app.AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        GuideTest.idle();
    }

    private static boolean scanning() {
        return LocalDataScanner.getIntance().isScan();
    }

    /** Idles the main looper while real time passes (worker threads, Rx timers, the HTTP stand-in) until done, at most 5 s. */
    static void awaitMain(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            GuideTest.idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** True once initAction ran: it posts the sticky start-scan event. */
    private static boolean started() {
        return EventBus.getDefault().getStickyEvent(StartScanEvent.class) != null;
    }

    /**
     * Job 14: on a ready phone the first run opens the settings tab, scans, posts the sticky start-scan event,
     * registers Aria's download listener for the activity, and 5 s later checks for an update (the server's newer
     * build opens the download dialog).
     */
    @Test
    public void readyPhoneScansAndChecksForUpdate() throws Exception {
        MainActivity main = start(true, true, true, true);
        assertTrue(shownTab(main) instanceof SettingFragment);
        assertEquals(main.getColor(R.color.tabFontColorPress), color(main, R.id.tvThree));
        assertFalse(SharedpreferencesUtils.isFirstLauch());
        assertTrue(scanning());
        assertTrue(started());
        Map<String, ?> observers = ReflectionHelpers.getField(TaskSchedulers.getInstance(), "mObservers");
        assertTrue(observers.containsKey(MainActivity.class.getName() + main.hashCode()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        Thread.sleep(300);
        GuideTest.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        awaitMain(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.find_out_new_version), shadowOf(update).getMessage().toString());
    }

    /**
     * The scan started by the chain: LocalDataScanner keeps each sensor's newest package (one per MAC) and its
     * 1 s sweep drops a sensor silent for over 15 s while keeping one heard 13 s ago.
     */
    @Test
    public void scannerKeepsNewestPerSensorAndDropsSilentOnes() throws Exception {
        start(true, true, true, true);
        EegSensor one = new EegSensor("C4:00:00:00:0E:01", "BeneEEG");
        EegSensor two = new EegSensor("C4:00:00:00:0E:02", "BeneEEG");
        LocalDataScanner scanner = LocalDataScanner.getIntance();
        one.focus = 30;
        one.advertise();
        two.advertise();
        awaitMain(() -> scanner.getPackagesList().size() == 2);
        one.focus = 70;
        one.advertise();
        awaitMain(() -> scanner.getLastPackage(one.mac).getFocus() == 70);
        assertEquals(2, scanner.getPackagesList().size());

        scanner.getLastPackage(one.mac).setTimestamp(System.currentTimeMillis() - 13_000);
        scanner.getLastPackage(two.mac).setTimestamp(System.currentTimeMillis() - 16_000);
        awaitMain(() -> scanner.getLastPackage(two.mac) == null);
        assertEquals(70, scanner.getLastPackage(one.mac).getFocus());
    }

    /** A saved sensor opens the home tab; tab taps and FragmentSwitchoverEvent switch tabs and their colours; back twice exits. */
    @Test
    public void savedSensorOpensHomeTabAndTabsSwitch() {
        SharedpreferencesUtils.setMac("C4:00:00:00:0E:09");
        MainActivity main = start(true, true, true, true);
        assertTrue(shownTab(main) instanceof HomeFragment);
        main.findViewById(R.id.llFirst).performClick();
        GuideTest.idle();
        assertTrue(shownTab(main) instanceof FocusTrainingFragment);
        assertEquals(main.getColor(R.color.tabFontColorPress), color(main, R.id.tvFirst));
        assertEquals(main.getColor(R.color.tabFontColor), color(main, R.id.tvSecond));
        EventBus.getDefault().post(new FragmentSwitchoverEvent(MainActivity.FRAGMENT_THREE));
        GuideTest.idle();
        assertTrue(shownTab(main) instanceof SettingFragment);
        assertEquals(main.getColor(R.color.tabFontColor), color(main, R.id.tvFirst));
        assertEquals(main.getColor(R.color.tabFontColorPress), color(main, R.id.tvThree));
        assertEquals(3, main.getSupportFragmentManager().getFragments().size());
        GuideTest.assertBackTwiceExits(main);
    }

    /** Without BLE: a toast, no tab, no scan; a tab tap still opens its tab (slip 6.5: it threw an NPE). */
    @Test
    public void noBleShowsToastOnly() {
        MainActivity main = start(false, true, true, true);
        assertEquals(main.getString(R.string.not_suppprt_ble), ShadowToast.getTextOfLatestToast());
        assertNull(shownTab(main));
        assertFalse(started());
        main.findViewById(R.id.llSecond).performClick();
        GuideTest.idle();
        assertTrue(shownTab(main) instanceof HomeFragment);
    }

    /** Location off: a dialog; Reject closes the screen, Allow opens the location settings and on return the chain goes on. */
    @Test
    public void locationOffDialog() {
        MainActivity main = start(true, true, false, true);
        androidx.appcompat.app.AlertDialog gps = dialog();
        assertEquals(main.getString(R.string.request_location), message(gps));
        press(gps, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
        assertFalse(started());

        main = start(true, true, false, true);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(MainActivity.ACTION_LOCATION_SOURCE_SETTINGS, settings.requestCode);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        GuideTest.idle();
        assertTrue(started());
    }

    /**
     * Bluetooth off: the enable request; turned on, the chain goes on to the permission request; refused, a dialog
     * whose Allow asks again and whose Reject closes the screen.
     */
    @Test
    public void bluetoothEnableRequestAndResult() {
        MainActivity main = start(true, false, true, false);
        ShadowActivity.IntentForResult enable = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertEquals(MainActivity.ACTION_REQUEST_ENABLE, enable.requestCode);
        shadowOf(adapter).setEnabled(true);
        shadowOf(main).receiveResult(enable.intent, Activity.RESULT_OK, null);
        GuideTest.idle();
        assertArrayEquals(PERMISSIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertFalse(started());

        main = start(true, false, true, true);
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            enable = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
            shadowOf(main).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
            GuideTest.idle();
            androidx.appcompat.app.AlertDialog ble = dialog();
            assertEquals(main.getString(R.string.request_ble), message(ble));
            press(ble, button);
        }
        assertTrue(main.isFinishing());
        assertFalse(started());
    }

    /**
     * Permissions missing: location and storage are requested; refused (or the request cut short with no result)
     * a dialog whose Allow asks again and whose Reject just closes it; granted, scanning starts.
     */
    @Test
    public void permissionRequestGrantOrRefusal() {
        MainActivity main = start(true, true, true, false);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertEquals(MainActivity.REQESTION_PERMISSION, request.requestCode);
        int denied = PackageManager.PERMISSION_DENIED;
        main.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{denied, denied});
        GuideTest.idle();
        androidx.appcompat.app.AlertDialog refused = dialog();
        assertEquals(main.getString(R.string.request_permission), message(refused));
        press(refused, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(refused.isShowing());
        assertFalse(main.isFinishing());

        main.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        GuideTest.idle();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertNotSame(request, shadowOf(main).getLastRequestedPermission());
        assertArrayEquals(PERMISSIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertFalse(started());

        shadowOf(app).grantPermissions(PERMISSIONS);
        int granted = PackageManager.PERMISSION_GRANTED;
        main.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{granted, granted});
        GuideTest.idle();
        assertTrue(started());
        assertTrue(scanning());
    }
}

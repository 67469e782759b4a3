package com.fenlalix.braincar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlalix.braincar.base.MyApplication;
import com.fenlalix.braincar.utils.dfu.DfuService;
import com.fenlalix.serversim.UpdateServer;


import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 18 (the sensor's firmware update) and 19 (the app's update), from the settings tab and the start, against the
 * server stand-in; the headset comes from the sensor stand-in.
 */
public class UpdateTest extends TabTestBase {
    private static final byte[] FIRMWARE = "DFU zip of EEG-000A".getBytes();

    private UpdateServer server;

    @Before
    public void server() throws IOException {
        server = UpdateServer.start(0);
        System.setProperty("braincar.server", server.url());
        // Aria downloads only with both storage permissions and INTERNET, and checks the free space first
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        ShadowStatFs.registerStats(app.getExternalCacheDir(), 100_000, 100_000, 100_000);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The saved headset is heard and its levels read on the home tab; then the settings tab is opened. */
    private void startWithSensor() {
        start(A, "EEG-A");
        hear(sensor(A, "EEG-A", "02" + "0060" + "3"));
        sec(1);
        await(MyApplication::isIsReadModeLevel);
        main.findViewById(R.id.llThree).performClick();
        idle();
    }

    private void tapAndAwaitToast(int view, int text) {
        ShadowToast.reset();
        main.findViewById(view).performClick();
        await(() -> ShadowToast.showedToast(app.getString(text)));
    }

    /** Waits for a shown AlertDialog (not a ProgressDialog) with this message. */
    private AlertDialog awaitDialog(int message) {
        await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog) && d.isShowing()
                    && app.getString(message).equals(shadowOf(d).getMessage().toString());
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** What the DfuService reports to the app: a local broadcast about the headset. */
    private void dfuBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, A));
        idle();
    }

    /**
     * Job 18: device info from the headset, the server's check (same serial: a toast; a newer one: the dialog), the
     * download into the external cache, the hand-off to the Nordic DfuService with that file and the headset's
     * address, and the DFU listener's results (error, then completed) shown.
     */
    @Test
    public void firmwareUpdate() throws Exception {
        startWithSensor();
        server.firmware("H1.0", "EEG-000A", FIRMWARE);
        tapAndAwaitToast(R.id.rlDFUUpdate, R.string.is_already_new_version);

        server.firmware("H1.0", "EEG-000B", FIRMWARE);
        main.findViewById(R.id.rlDFUUpdate).performClick();
        ProgressDialog progress = (ProgressDialog) lastDialog();
        awaitDialog(R.string.find_out_new_dfu).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent dfu = shadowOf(app).getNextStartedService();
        assertEquals(DfuService.class.getName(), dfu.getComponent().getClassName());
        assertEquals(A, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        File zip = new File(dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        assertEquals(main.getExternalCacheDir(), zip.getParentFile());
        assertArrayEquals(FIRMWARE, Files.readAllBytes(zip.toPath()));
        assertTrue(progress.isShowing());

        dfuBroadcast(new Intent(DfuBaseService.BROADCAST_ERROR)
                .putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.ERROR_DEVICE_DISCONNECTED)
                .putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_COMMUNICATION_STATE));
        assertEquals(app.getString(R.string.update_error_retry), ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        dfuBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS)
                .putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.PROGRESS_COMPLETED));
        assertEquals(app.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Job 18's failures: no firmware held for the hardware (code 404) and the server gone give network_error_retry,
     * a failed download download_error_retry (and no DFU), a headset that cannot be read (Bluetooth switched off)
     * get_hardware_error_retry.
     */
    @Test
    public void firmwareUpdateErrors() {
        startWithSensor();
        tapAndAwaitToast(R.id.rlDFUUpdate, R.string.network_error_retry);

        server.firmware("H1.0", "EEG-000B", FIRMWARE);
        main.findViewById(R.id.rlDFUUpdate).performClick();
        AlertDialog offer = awaitDialog(R.string.find_out_new_dfu);
        server.stop();
        ShadowToast.reset();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> app.getString(R.string.download_error_retry).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).peekNextStartedService());

        tapAndAwaitToast(R.id.rlDFUUpdate, R.string.network_error_retry);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        tapAndAwaitToast(R.id.rlDFUUpdate, R.string.get_hardware_error_retry);
    }

    /**
     * Job 19 from the start: 5 s after it the check finds 71 > 70, the dialog's download runs through Aria (over a
     * slow network, 2 s) with MainActivity's progress dialog showing its percent, and the finished APK is handed to
     * the installer through the FileProvider.
     */
    @Test
    public void appUpdateAtStart() throws Exception {
        byte[] apk = new byte[300_000];
        new Random(19).nextBytes(apk);
        server.app(71, "1.7.1", apk).throttle(150_000);
        start(null, null);
        sec(5);
        awaitDialog(R.string.find_out_new_version).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> lastDialog() instanceof ProgressDialog);
        ProgressDialog progress = (ProgressDialog) lastDialog();
        assertEquals(app.getString(R.string.download_progress), shadowOf(progress).getTitle().toString());
        await(() -> progress.getProgress() > 0);

        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.fenlalix.braincar.fileProvider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor served = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(served.moveToFirst());
            assertEquals(apk.length, served.getLong(served.getColumnIndex(OpenableColumns.SIZE)));
            String name = served.getString(served.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            assertArrayEquals(apk, Files.readAllBytes(new File(main.getExternalCacheDir(), name).toPath()));
        }
        assertFalse(progress.isShowing());
    }

    /**
     * Job 19 from the settings tab, and the version rule: the server's versionCode equal to the running one (70) is
     * no update (toast); a greater one opens the download dialog.
     */
    @Test
    public void versionCheckFromSettings() {
        server.app(70, "1.7.0", new byte[]{1});
        start(null, null);
        tapAndAwaitToast(R.id.rlVersionCheck, R.string.version_already_latest);
        server.app(71, "1.7.1", new byte[]{1});
        main.findViewById(R.id.rlVersionCheck).performClick();
        awaitDialog(R.string.find_out_new_version);
    }

    /**
     * Job 19's failures: with no version held (code 404) the start's check stays silent and the settings' check
     * toasts network_error_retry, as it does with the server gone; an APK that cannot be downloaded ends Aria's task
     * with download_error.
     */
    @Test
    public void appUpdateErrors() throws Exception {
        start(null, null);
        sec(5);
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(10);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
        tapAndAwaitToast(R.id.rlVersionCheck, R.string.network_error_retry);

        server.app(71, "1.7.1", null);
        main.findViewById(R.id.rlVersionCheck).performClick();
        ShadowToast.reset();
        awaitDialog(R.string.find_out_new_version).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> app.getString(R.string.download_error).equals(ShadowToast.getTextOfLatestToast()));

        server.stop();
        tapAndAwaitToast(R.id.rlVersionCheck, R.string.network_error_retry);
    }
}

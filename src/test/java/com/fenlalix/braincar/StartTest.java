package com.fenlalix.braincar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalix.braincar.utils.SharedpreferencesUtils;
import com.fenlalix.braincar.view.FunctionGuideActivity;
import com.fenlalix.braincar.view.SettingFragment;
import com.fenlalix.braincar.view.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the launcher WelcomeActivity on a user's phone (BLE present, Bluetooth and location on,
 * permissions granted), followed into the screen it opens, which is printed. `mvn -q test -Dtest=StartTest`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    @Before
    public void setUpPhone() {
        // nothing may reach the real server address: keep a server stand-in given with -Dbraincar.server, else
        // a closed local port (the start does not wait for the 5 s update check anyway)
        if (System.getProperty("braincar.server") == null) {
            System.setProperty("braincar.server", "http://127.0.0.1:9");
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void firstRunOpensTheGuideWithThePrivacyDialog() throws Exception {
        Activity guide = start();
        assertTrue(guide instanceof FunctionGuideActivity);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy != null && privacy.isShowing());
        assertNotNull(privacy.findViewById(R.id.rlAgree));
    }

    @Test
    public void bothAgreementsOpenTheMainScreenOnTheSettingsTab() throws Exception {
        SharedpreferencesUtils.setIsAgreePrivacy(true);
        SharedpreferencesUtils.setIsAgreePermission(true);
        MainActivity main = (MainActivity) start();
        // no sensor saved yet: the settings tab is the one shown and highlighted
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof SettingFragment);
        assertEquals(app.getColor(R.color.tabFontColorPress), ((TextView) main.findViewById(R.id.tvThree)).getCurrentTextColor());
        assertTrue(main.findViewById(R.id.llPair).isShown());
    }

    /** Starts WelcomeActivity, sets up the activity it starts, prints and returns it. */
    private Activity start() throws ClassNotFoundException {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertNotNull(next);
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        StringBuilder out = new StringBuilder("=== " + screen.getClass().getName() + "\n");
        print(screen.getWindow().getDecorView(), out);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.append("--- dialog\n");
                print(dialog.getWindow().getDecorView(), out);
            }
        }
        System.out.print(out);
        return screen;
    }

    /** Appends the texts of the shown TextViews (buttons and switches included) under the view, one per line. */
    private static void print(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // resource ids only (generated ids are small numbers without a name)
            String id = view.getId() > 0x00ffffff ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
            out.append("  ").append(id).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

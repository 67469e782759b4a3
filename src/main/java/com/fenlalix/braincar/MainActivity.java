/*
 * Hosts the three-tab main screen and holds startup back until BLE support, location services,
 * Bluetooth and location permission are all in place. initData picks the first tab from stored
 * settings, then walks a chain: location services (Android 10 and later), a Bluetooth enable
 * request, then a permission request. Each step either continues at once or hands over to
 * onActivityResult or onRequestPermissionsResult, and every path that passes all gates ends in
 * initAction. initAction starts the local-data scan, posts a sticky scan event, registers for
 * download callbacks and schedules the update check; those callbacks drive a progress dialog and
 * open the package installer on completion. Tabs switch by hiding and showing cached fragments, on
 * a tap or on a FragmentSwitchoverEvent.
 */
package com.fenlalix.braincar;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.fenlalix.benegearble.BeneGearBle;
import com.fenlalix.braincar.base.BaseActivity;
import com.fenlalix.braincar.base.LocalDataScanner;
import com.fenlalix.braincar.dialog.AppProgressDialog;
import com.fenlalix.braincar.event.FragmentSwitchoverEvent;
import com.fenlalix.braincar.event.StartScanEvent;
import com.fenlalix.braincar.utils.AppUtils;
import com.fenlalix.braincar.utils.AutoUpdateUtils;
import com.fenlalix.braincar.utils.SharedpreferencesUtils;
import com.fenlalix.braincar.utils.StringUtils;
import com.fenlalix.braincar.utils.ToastUtils;
import com.fenlalix.braincar.view.FocusTrainingFragment;
import com.fenlalix.braincar.view.HomeFragment;
import com.fenlalix.braincar.view.SettingFragment;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * Request code for the runtime permission request. It shares its value with FRAGMENT_THREE,
     * but the two are read by different callbacks.
     */
    public static final int REQESTION_PERMISSION = 0x03;
    /**
     * Tab ids used by switchTab, getFragment and the two highlight switches; any other value maps
     * to no fragment.
     */
    public static final int FRAGMENT_ONE = 0x01;
    public static final int FRAGMENT_TWO = 0x02;
    public static final int FRAGMENT_THREE = 0x03;
    /**
     * Request codes for startActivityForResult, told apart in onActivityResult.
     */
    public static final int ACTION_REQUEST_ENABLE = 0x01;
    public static final int ACTION_LOCATION_SOURCE_SETTINGS = 0x02;
    /**
     * -1 means no tab is selected yet, so the first changeColor resets nothing because
     * setTabNormal matches no case.
     */
    private int currentTabIndex = -1;

    //主界面底部导航显示文字
    @BindView(R.id.llFirst)
    LinearLayout llFirst;
    @BindView(R.id.ivFirst)
    ImageView ivFirst;
    @BindView(R.id.tvFirst)
    TextView tvFirst;
    @BindView(R.id.llSecond)
    LinearLayout llSecond;
    @BindView(R.id.ivSecond)
    ImageView ivSecond;
    @BindView(R.id.tvSecond)
    TextView tvSecond;
    @BindView(R.id.llThree)
    LinearLayout llThird;
    @BindView(R.id.ivThree)
    ImageView ivThird;
    @BindView(R.id.tvThree)
    TextView tvThird;

    private FragmentManager fragmentManager;
    /**
     * The fragment now shown; switchTab compares against it so that tapping the active tab does
     * nothing.
     */
    private Fragment currentFragment;
    private FragmentTransaction transaction;
    private FocusTrainingFragment carFragment;
    private HomeFragment homeFragment;
    private SettingFragment myFragment;
    /**
     * A new instance is created on each download start and dropped on failure; the progress and
     * completion callbacks use whichever instance is current.
     */
    private AppProgressDialog appProgressDialog;
    /**
     * Time in ms of the back press that last showed the exit toast; 0 until the first press.
     */
    private long mExitTime;
    private LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        init();
    }

    protected void taskStart(DownloadTask task) {
        // Each task start builds a fresh dialog, so running and taskComplete act on the one
        // belonging to the latest task.
        appProgressDialog = new AppProgressDialog(this);
        appProgressDialog.show();
    }

    protected void running(DownloadTask task) {
        int percent = task.getPercent();
        // The task's percentage goes straight to the dialog, with no scaling.
        appProgressDialog.update(percent);
    }

    protected void onTaskFail(DownloadTask task) {
        // Nulled so the next download start creates its own dialog; the toast then tells the user.
        if (appProgressDialog != null) {
            appProgressDialog.dismiss();
            appProgressDialog = null;
        }
        ToastUtils.makeText(StringUtils.getString(R.string.download_error));
    }

    //此方法在下载任务完成后自动被调用
    protected void taskComplete(DownloadTask downloadTask) {
        // Dismissed but left set; the next taskStart replaces it.
        appProgressDialog.dismiss();
        String path = downloadTask.getFilePath();
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority is the package name plus ".fileProvider", e.g.
        // com.fenlalix.braincar.fileProvider. The read-URI grant lets the installer open the content
        // URI.
        Uri uriForFile = FileProvider.getUriForFile(this, AppUtils.getPackageName(this) + ".fileProvider", file);
        // The APK MIME type makes the system route this view intent to the package installer.
        intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    public void initData() {
        // EventBus would throw if this subscriber were registered twice, so registration is
        // guarded in case initData runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Set before the BLE check can return early, because replaceFragment needs it for every
        // tab switch.
        fragmentManager = getSupportFragmentManager();
        //检查设备是否支持BLE
        if (!BeneGearBle.getInstance().isSupportBle()) {
            Toast.makeText(this, getResources().getString(R.string.not_suppprt_ble), Toast.LENGTH_SHORT).show();
            // Without BLE the activity shows no tab and asks for nothing more.
            return;
        }
        SharedpreferencesUtils.setIsFirstLauch(false);
        // The settings tab opens when the first-launch flag reads true or no MAC is stored;
        // otherwise the home tab opens.
        if (SharedpreferencesUtils.isFirstLauch() || SharedpreferencesUtils.getMac() == null) {
            switchTab(FRAGMENT_THREE);
        } else {
            switchTab(FRAGMENT_TWO);
        }
        // On Q and later, location services must be on before Bluetooth is requested; below Q that
        // check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
            // If the service lookup returns null, the location check is skipped and the flow goes
            // on to Bluetooth.
            if (locationManager != null && !locationManager.isLocationEnabled()) {
                // The flow resumes in onActivityResult under ACTION_LOCATION_SOURCE_SETTINGS.
                showRequestGpsDialog();
                //如果蓝牙没有开启
            } else if (!BeneGearBle.getInstance().isBlueEnable()) {
                //请求打开蓝牙
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), ACTION_REQUEST_ENABLE);
                //如果蓝牙为打开状态
            } else {
                //请求权限
                if (isHasPermission()) {
                    // Bluetooth is on and permission is held, so startup work begins at once.
                    initAction();
                } else {
                    //申请权限
                    applyPermission();
                }
            }
        } else {
            //开启蓝牙
            if (!BeneGearBle.getInstance().isBlueEnable()) {
                //请求打开蓝牙
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), ACTION_REQUEST_ENABLE);
                //如果蓝牙为打开状态
            } else {
                //请求权限
                if (isHasPermission()) {
                    initAction();
                } else {
                    //申请权限
                    applyPermission();
                }
            }
        }
    }

    /**
     * Delivered on the main thread whatever thread posted the event, since switching touches
     * fragments and views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getFragmentSwitchoverEvent(FragmentSwitchoverEvent fragmentSwitchoverEvent) {
        int index = fragmentSwitchoverEvent.getIndex();
        switchTab(index);
    }

    private void switchTab(int tabIndex) {
        Fragment to = getFragment(tabIndex);
        // When the target is already current, no transaction runs and the highlight stays as it
        // is.
        if (to != currentFragment) {
            replaceFragment(to, tabIndex);
            changeColor(tabIndex);
            // Updated only after changeColor, because changeColor reads the old index to clear its
            // highlight.
            currentTabIndex = tabIndex;
        }
    }

    private void replaceFragment(Fragment to, int tabIndex) {
        transaction = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            // Hidden rather than removed, so each fragment keeps its views and state between
            // switches.
            transaction.hide(currentFragment);
        }
        // A fragment is added to the flMain container on its first visit only; later visits just
        // show it again.
        if (to.isAdded()) {
            transaction.show(to);
        } else {
            transaction.add(R.id.flMain, to);
        }
        transaction.commit();
        // Set right after commit, although the transaction is only scheduled and runs later on the
        // main thread.
        currentFragment = to;
    }

    private void changeColor(int tabIndex) {
        // Example: moving from tab 2 to tab 1 resets tab 2 to ic_two and tabFontColor, then sets
        // tab 1 to ic_one_press and tabFontColorPress.
        setTabNormal(currentTabIndex);
        setTabPress(tabIndex);
    }

    private void setTabNormal(int currentTabIndex) {
        // Any index outside 1 to 3, including the starting -1, changes nothing.
        switch (currentTabIndex) {
            case FRAGMENT_ONE:
                ivFirst.setImageResource(R.drawable.ic_one);
                tvFirst.setTextColor(getResources().getColor(R.color.tabFontColor));
                break;
            case FRAGMENT_TWO:
                ivSecond.setImageResource(R.drawable.ic_two);
                tvSecond.setTextColor(getResources().getColor(R.color.tabFontColor));
                break;
            case FRAGMENT_THREE:
                ivThird.setImageResource(R.drawable.ic_three);
                tvThird.setTextColor(getResources().getColor(R.color.tabFontColor));
                break;
        }
    }

    private void setTabPress(int tabIndex) {
        switch (tabIndex) {
            case FRAGMENT_ONE:
                ivFirst.setImageResource(R.drawable.ic_one_press);
                tvFirst.setTextColor(getResources().getColor(R.color.tabFontColorPress));
                break;
            case FRAGMENT_TWO:
                ivSecond.setImageResource(R.drawable.ic_two_press);
                tvSecond.setTextColor(getResources().getColor(R.color.tabFontColorPress));
                break;
            case FRAGMENT_THREE:
                ivThird.setImageResource(R.drawable.ic_three_press);
                tvThird.setTextColor(getResources().getColor(R.color.tabFontColorPress));
                break;
        }
    }

    /**
     * Creates each tab's fragment on first request and returns the same instance after that, so a
     * hidden fragment is the one shown again; returns null for any other index.
     */
    public Fragment getFragment(int tabIndex) {
        switch (tabIndex) {
            case FRAGMENT_ONE:
                if (carFragment == null) {
                    carFragment = new FocusTrainingFragment();
                }
                return carFragment;
            case FRAGMENT_TWO:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                }
                return homeFragment;
            case FRAGMENT_THREE:
                if (myFragment == null) {
                    myFragment = new SettingFragment();
                }
                return myFragment;
            default:
                break;
        }
        return null;
    }

    private void initAction() {
        //开始扫描本地数据
        LocalDataScanner.getIntance().scan();
        //开始扫描设备
        StartScanEvent startScanEvent = new StartScanEvent();
        // Sticky, so a subscriber that registers later still receives this scan event.
        EventBus.getDefault().postSticky(startScanEvent);
        //注册下载监听
        Aria.download(this).register();
        // Download callbacks were registered just above, so an update the check starts reports
        // back here; the check runs 5000 ms later on the looper of the calling main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AutoUpdateUtils.checkAndInstall(MainActivity.this);
            }
        }, 5000);
    }

    private void showRequestGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must either open settings or close the activity.
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.notice));
        builder.setMessage(getResources().getString(R.string.request_location));
        builder.setPositiveButton(getResources().getString(R.string.allow), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // On return, onActivityResult checks location again and carries on with the chain.
                startActivityForResult(intent, ACTION_LOCATION_SOURCE_SETTINGS);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.reject), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Refusing location closes the activity.
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Only fine location counts here; the storage permission that applyPermission may also ask for
     * is not checked.
     */
    private boolean isHasPermission() {
        // 检查是否已有定位权限
        return (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED);
    }

    private void applyPermission() {
        // Missing permissions are joined with trailing commas and then split; String.split drops
        // the trailing empty entry, so both missing gives a two-element array.
        String per = "";
        // Below M nothing is requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                per += Manifest.permission.ACCESS_FINE_LOCATION + ",";
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                per += Manifest.permission.WRITE_EXTERNAL_STORAGE + ",";
            }
            // When both are already granted, no request is made and onRequestPermissionsResult is
            // not called.
            if (!TextUtils.isEmpty(per)) {
                ActivityCompat.requestPermissions(this, per.split(","), REQESTION_PERMISSION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQESTION_PERMISSION) {
            // Only the first result decides: fine location comes first when it was missing, but if
            // only storage was requested, storage's result decides alone. An empty result array
            // counts as refused.
            boolean success = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (success) {
                initAction();
            } else {
                // Refusal shows a dialog whose allow button requests again, so the prompt can
                // repeat until the user grants or rejects.
                showRequestPermissionDialog();
            }
        }
    }

    private void showRequestPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.warming));
        builder.setMessage(getResources().getString(R.string.request_permission));
        builder.setPositiveButton(getResources().getString(R.string.allow), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                applyPermission();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.reject), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rejecting only closes the dialog; the activity stays open without initAction
                // having run.
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The result code is ignored; Bluetooth state is read again, so Bluetooth turned on by
            // any means passes this check.
            case ACTION_REQUEST_ENABLE:

                //如果蓝牙为打开状态
                if (BeneGearBle.getInstance().isBlueEnable()) {
                    //请求权限
                    if (!isHasPermission()) {
                        //申请权限
                        applyPermission();
                    } else {
                        initAction();
                    }
                } else {
                    // Declined: the dialog either asks again or closes the activity.
                    showRequestOpenBLEDialog();
                }
                break;
            case ACTION_LOCATION_SOURCE_SETTINGS:
                // locationManager is set only on Q and later, so this branch uses the same version
                // guard as initData.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // If location is still off after returning from settings, nothing further
                    // happens.
                    if (locationManager.isLocationEnabled()) {
                        //如果蓝牙没有开启
                        if (!BeneGearBle.getInstance().isBlueEnable()) {
                            //请求打开蓝牙
                            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), ACTION_REQUEST_ENABLE);
                            //如果蓝牙为打开状态
                        } else {
                            //请求权限
                            if (!isHasPermission()) {
                                //申请权限
                                applyPermission();
                            } else {
                                initAction();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showRequestOpenBLEDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.warming));
        builder.setMessage(getResources().getString(R.string.request_ble));
        builder.setPositiveButton(getResources().getString(R.string.allow), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //请求开启蓝牙
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // This leads back to ACTION_REQUEST_ENABLE in onActivityResult, so the prompt
                // repeats until Bluetooth is on or the user rejects.
                startActivityForResult(enableBtIntent, ACTION_REQUEST_ENABLE);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.reject), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    public void initLister() {
        // Each tab container sends a tap to switchTab with its fixed index; the views are assigned
        // by MainActivity_ViewBinding.
        llFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchTab(FRAGMENT_ONE);
            }
        });

        llSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchTab(FRAGMENT_TWO);
            }
        });

        llThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchTab(FRAGMENT_THREE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //开始扫描本地数据
        if (!LocalDataScanner.getIntance().isScan()) {
            LocalDataScanner.getIntance().scan();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        //取消扫描本地数据
        LocalDataScanner.getIntance().cancelScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //关闭获取本地数据
        LocalDataScanner.getIntance().close();
        // Matches the registration in initData.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a press counts, so holding the key does not trigger the exit;
        // the key is consumed either way.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            isSecondTime();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void isSecondTime() {
        // Example: a first press at t shows the toast and records t; a second press at t+1500 ms
        // exits, while one at t+2500 ms shows the toast again and restarts the window.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            ToastUtils.makeText(getResources().getString(R.string.logout));
            mExitTime = System.currentTimeMillis();
        } else {
            // Ends the whole process, not just this activity, so lifecycle callbacks such as
            // onDestroy do not run.
            System.exit(0);
        }
    }
}

/*
 * Shows the settings screen for the paired EEG sensor: its name and battery, the focus level, a
 * chart of the last hour of stored readings, firmware and app update checks, and the
 * device-pairing dialog. The currently chosen sensor is identified by the MAC address kept in
 * SharedpreferencesUtils, and most actions turn that MAC into the latest scanned EEGPackage
 * through LocalDataScanner before calling BeneGearBle. Two RxJava one-second tickers drive the UI.
 * One refreshes the battery label while the fragment is visible. The other refreshes the scan list
 * while the pairing dialog is open. Each ticker's Disposable field is the only handle for stopping
 * it.
 */
package com.fenlalix.braincar.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenlalix.benegearble.BeneGearBle;
import com.fenlalix.benegearble.benegear.bean.DeviceInfo;
import com.fenlalix.benegearble.benegear.bean.EEGThresholdValue;
import com.fenlalix.benegearble.benegear.bean.eeg.BrainWave;
import com.fenlalix.benegearble.benegear.bean.eeg.BrainWavePackage;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGDevice;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGHardDiskData;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGModeType;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGPackage;
import com.fenlalix.benegearble.benegear.listener.OnDownloadHardDiskDataListener;
import com.fenlalix.benegearble.benegear.listener.OnGetDeviceInfoListener;
import com.fenlalix.benegearble.benegear.listener.OnQueryEEGThresholdListener;
import com.fenlalix.benegearble.benegear.listener.OnReviseModeListener;
import com.fenlalix.braincar.BuildConfig;
import com.fenlalix.braincar.MainActivity;
import com.fenlalix.braincar.R;
import com.fenlalix.braincar.adapter.ScanDeviceListAdapter;
import com.fenlalix.braincar.base.BaseFragment;
import com.fenlalix.braincar.base.LocalDataScanner;
import com.fenlalix.braincar.base.MyApplication;
import com.fenlalix.braincar.dialog.NewApkDownloadHintDialog;
import com.fenlalix.braincar.event.DeviceDisconnectEvent;
import com.fenlalix.braincar.event.FragmentSwitchoverEvent;
import com.fenlalix.braincar.event.StartDeviceListenEvent;
import com.fenlalix.braincar.ui.RangeBarView;
import com.fenlalix.braincar.utils.AutoUpdateUtils;
import com.fenlalix.braincar.utils.DateUtils;
import com.fenlalix.braincar.utils.DfuUtils;
import com.fenlalix.braincar.utils.SharedpreferencesUtils;
import com.fenlalix.braincar.utils.StringUtils;
import com.fenlalix.braincar.utils.ToastUtils;
import com.fenlalix.braincar.utils.UnitConversionUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.joanzapata.pdfview.PDFView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

import no.nordicsemi.android.dfu.DfuProgressListener;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements AutoSize's CustomAdapt so this fragment supplies its own screen-adaptation settings
 * through getSizeInDp and isBaseOnWidth at the end of the class.
 */
public class SettingFragment extends BaseFragment implements CustomAdapt {

    @BindView(R.id.rlExplain)
    RelativeLayout rlExplain;
    @BindView(R.id.rlDFUUpdate)
    RelativeLayout rlDFUUpdate;
    @BindView(R.id.llFirst)
    LinearLayout llFirst;
    @BindView(R.id.llSecond)
    LinearLayout llSecond;
    @BindView(R.id.llPair)
    LinearLayout llPair;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvLabelName)
    TextView tvLabelName;
    @BindView(R.id.tvBattery)
    TextView tvBattery;
    @BindView(R.id.lc1)
    LineChart lc1;
    @BindView(R.id.rlChart)
    RelativeLayout rlChart;
    @BindView(R.id.rbView)
    RangeBarView rbView;
    @BindView(R.id.rlDelLevel)
    RelativeLayout rlDelLevel;
    @BindView(R.id.ivAddLevel)
    ImageView ivAddLevel;
    @BindView(R.id.rlVersionCheck)
    RelativeLayout rlVersionCheck;
    @BindView(R.id.rlSync)
    RelativeLayout rlSync;

    /**
     * A new adapter is created each time the pairing dialog opens. It stays null until the first
     * showDeviceDialog call, so updateEEGPackge must not run before that.
     */
    private ScanDeviceListAdapter adapter;
    /**
     * Holds the handle of the battery ticker. A non-null value means a ticker is running, and
     * listenerBatteryChange checks it so that it never starts a second one.
     */
    private Disposable listenerBatteryChangeDisposable;
    /**
     * Holds the handle of the scan-list ticker. It is disposed when the pairing dialog is
     * dismissed and also before updateDeviceList starts a new ticker.
     */
    private Disposable deviceUpdateDisposable;
    /**
     * The backing list shared with the adapter. It is cleared and refilled in place on every
     * refresh, so item-click positions index whatever the last refresh left in it.
     */
    private List<EEGPackage> mList = new ArrayList<>();
    /**
     * The current search text for the pairing dialog. Because it is a field, it keeps its value
     * across dialog openings until the search view is closed.
     */
    private String searchName;

    @BindView(R.id.tvLeftTime)
    TextView tvLeftTime;
    @BindView(R.id.tvRightTime)
    TextView tvRightTime;
    @BindView(R.id.tvPointTime)
    TextView tvPointTime;
    @BindView(R.id.tvThingking)
    TextView tvThingking;
    @BindView(R.id.tvFocusLevelDetails)
    TextView tvFocusLevelDetails;
    @BindView(R.id.tvVersion)
    TextView tvVersion;
    @BindView(R.id.rlPrivacy)
    RelativeLayout rlPrivacy;
    @BindView(R.id.rlAdvice)
    RelativeLayout rlAdvice;

    protected Unbinder unbinder;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        unbinder = ButterKnife.bind(this, view);
        init();
        return view;
    }

    /**
     * Fills the screen from persisted state: the saved sensor name, the battery ticker, the
     * focus-level bar and the app version. It then shows the privacy and feedback rows for the
     * Chinese locale.
     */
    @Override
    public void initData() {
        String deviceName = SharedpreferencesUtils.getDeviceName();
        if (deviceName != null) {
            tvName.setText(deviceName);
            tvLabelName.setText(deviceName);
        }
        listenerBatteryChange();

        // The bar spans levels 1 to 4. The add and remove handlers stop at these same two bounds.
        rbView.setMin(1);
        rbView.setMax(4);
        showFocusLevel(MyApplication.getFocusLevel());

        try {
            // Shows the installed package's versionName prefixed with "v". If the package lookup
            // fails, the label is left unchanged.
            String releaseVersion = "v" + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            tvVersion.setText(releaseVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The locale is compared by identity with the Locale constants, so it only matches when
        // MyApplication returns that exact constant object.
        Locale locale = MyApplication.getLocale();
        if (locale == Locale.CHINA) {
            rlPrivacy.setVisibility(View.VISIBLE);
            rlAdvice.setVisibility(View.VISIBLE);
        } else {
            if (locale == Locale.ENGLISH || locale == Locale.TAIWAN) {

            }
        }
    }

    /**
     * Wires every clickable row. Each handler that talks to the sensor first resolves the saved
     * MAC to the latest scanned package and stops early when either one is missing.
     */
    @Override
    public void initListener() {
        // 设备固件更新
        rlDFUUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Firmware update needs a bound sensor (a saved MAC) that is currently seen by the
                // scanner (a last package exists). Otherwise it only shows a toast.
                String mac = SharedpreferencesUtils.getMac();
                if (mac == null) {
                    ToastUtils.makeText(getContext().getResources().getString(R.string.first_bind_sensor));
                    return;
                }
                EEGPackage mEEGPackage = LocalDataScanner.getIntance().getLastPackage(mac);
                if (mEEGPackage == null) {
                    ToastUtils.makeText(getContext().getResources().getString(R.string.sensor_already_disconnect));
                    return;
                }
                // 请求获取SD卡的写的权限
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // When storage permission is missing, this asks for it and returns. The update
                    // does not resume after the grant, so the user has to tap the row again.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            273);
                    return;
                }
                // This non-cancelable dialog stays on screen through every stage below: the device
                // query, the version check, the download and the flashing. Each path that ends the
                // flow dismisses it, namely an error, the already-latest result, cancel, or DFU
                // completion.
                ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setCancelable(false);
                progressDialog.setMessage(StringUtils.getString(R.string.loading));
                progressDialog.show();
                // Reads the serial ID and hardware version from the sensor. The hardware version
                // picks the firmware on the server, and the serial ID is compared against the
                // server's latest serial version.
                BeneGearBle.getInstance().getDeviceInfo(mEEGPackage.getDevice(), new OnGetDeviceInfoListener() {
                    @Override
                    public void onSuccess(DeviceInfo deviceInfo) {
                        String mSerialId = deviceInfo.getSerialID();
                        String mHardware = deviceInfo.getHardwareVersion();
                        // Asks the server for the latest serial version for this hardware. The
                        // response is a JSON envelope with a code field and a data field, and data
                        // is itself a JSON string that holds serialVersion.
                        OkHttpUtils.post()
                                .addParams("hardware", mHardware)
                                .url(BuildConfig.serverUrl() + "/android/eeg/getLatestSerialNumber")
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        progressDialog.dismiss();
                                        ToastUtils.makeText(StringUtils.getString(R.string.network_error_retry));
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        // Only code 200 counts as success. Any other code gives
                                        // the same network-error toast as a transport failure.
                                        JSONObject json = JSON.parseObject(response);
                                        Integer code = json.getInteger("code");
                                        if (code == 200) {
                                            String data = json.getString("data");
                                            JSONObject jsonObject = JSON.parseObject(data);
                                            String mSerialVersion = jsonObject.getString("serialVersion");
                                            // An exact string match means the sensor already runs
                                            // the latest firmware. Any difference, including an
                                            // older-looking or newer-looking value, offers the
                                            // update.
                                            if (mSerialId.equals(mSerialVersion)) {
                                                progressDialog.dismiss();
                                                ToastUtils.makeText(StringUtils.getString(R.string.is_already_new_version));
                                            } else {
                                                // The progress dialog stays up behind this prompt.
                                                // For that reason, the cancel button below dismisses
                                                // both dialogs.
                                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                builder.setTitle(StringUtils.getString(R.string.update_hint));
                                                builder.setCancelable(false);
                                                builder.setMessage(StringUtils.getString(R.string.find_out_new_dfu));
                                                builder.setPositiveButton(StringUtils.getString(R.string.download), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Deletes every file directly inside the app's
                                                        // external cache directory before downloading, so
                                                        // older firmware files do not pile up there.
                                                        String path = getActivity().getExternalCacheDir().getPath();
                                                        File mTemp = new File(path);
                                                        if (mTemp.exists()) {
                                                            for (File mFile : mTemp.listFiles()) {
                                                                mFile.delete();
                                                            }
                                                        }
                                                        // Clears the application-wide wave-reading flag
                                                        // before the download and flash begin.
                                                        MyApplication.setIsReadWaveData(false);
                                                        progressDialog.setMessage(StringUtils.getString(R.string.download_dfu));
                                                        // Downloads the firmware for the same hardware
                                                        // version into the external cache. The millisecond
                                                        // timestamp in the name gives each download its own
                                                        // file.
                                                        OkHttpUtils.get()
                                                                .addParams("hardware", mHardware)
                                                                .url(BuildConfig.serverUrl() + "/android/eeg/download")
                                                                .build()
                                                                .execute(new FileCallBack(getActivity().getExternalCacheDir().getPath(), "dfu_" + System.currentTimeMillis() + ".apk") {
                                                                    @Override
                                                                    public void onError(Call call, Exception e, int id) {
                                                                        progressDialog.dismiss();
                                                                        ToastUtils.makeText(StringUtils.getString(R.string.download_error_retry));
                                                                    }

                                                                    @Override
                                                                    public void onResponse(File response, int id) {
                                                                        // Once the file is saved, the same progress dialog
                                                                        // switches to the updating message and the DFU run
                                                                        // starts on the downloaded file.
                                                                        progressDialog.setMessage(StringUtils.getString(R.string.updating));
                                                                        // Of the DFU progress callbacks, only completion and
                                                                        // error are handled, and both dismiss the dialog.
                                                                        // Connection, progress and abort events leave it on
                                                                        // screen.
                                                                        DfuUtils.getInstance().setmDfuProgressListener(getContext(), new DfuProgressListener() {
                                                                            @Override
                                                                            public void onDeviceConnecting(String deviceAddress) {

                                                                            }

                                                                            @Override
                                                                            public void onDeviceConnected(String deviceAddress) {

                                                                            }

                                                                            @Override
                                                                            public void onDfuProcessStarting(String deviceAddress) {

                                                                            }

                                                                            @Override
                                                                            public void onDfuProcessStarted(String deviceAddress) {

                                                                            }

                                                                            @Override
                                                                            public void onEnablingDfuMode(String deviceAddress) {

                                                                            }

                                                                            @Override
                                                                            public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {

                                                                            }

                                                                            @Override
                                                                            public void onFirmwareValidating(String deviceAddress) {

                                                                            }

                                                                            @Override
                                                                            public void onDeviceDisconnecting(String deviceAddress) {

                                                                            }

                                                                            @Override
                                                                            public void onDeviceDisconnected(String deviceAddress) {

                                                                            }

                                                                            @Override
                                                                            public void onDfuCompleted(String deviceAddress) {
                                                                                progressDialog.dismiss();
                                                                                ToastUtils.makeText(StringUtils.getString(R.string.update_success));
                                                                            }

                                                                            @Override
                                                                            public void onDfuAborted(String deviceAddress) {

                                                                            }

                                                                            @Override
                                                                            public void onError(String deviceAddress, int error, int errorType, String message) {
                                                                                progressDialog.dismiss();
                                                                                ToastUtils.makeText(StringUtils.getString(R.string.update_error_retry));
                                                                            }
                                                                        });
                                                                        // Flashing is addressed by the sensor's MAC and
                                                                        // device name from the package resolved at click
                                                                        // time, using the absolute path of the downloaded
                                                                        // file.
                                                                        DfuUtils.getInstance().startUpdate(getActivity(), mEEGPackage.getDevice().getMac(), mEEGPackage.getDevice().getDeviceName(), response.getAbsolutePath());
                                                                    }
                                                                });

                                                    }
                                                });
                                                // Cancelling has to dismiss the progress dialog as
                                                // well, because it is still showing behind the
                                                // prompt.
                                                builder.setNegativeButton(StringUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        progressDialog.dismiss();
                                                    }
                                                });
                                                builder.show();
                                            }
                                        } else {
                                            // A reply without code 200 is reported as a network
                                            // error.
                                            progressDialog.dismiss();
                                            ToastUtils.makeText(StringUtils.getString(R.string.network_error_retry));
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onError(String message) {
                        progressDialog.dismiss();
                        ToastUtils.makeText(StringUtils.getString(R.string.get_hardware_error_retry));
                    }

                    @Override
                    public void onStart() {

                    }
                });
            }
        });
        // 版本检查
        rlVersionCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app update check runs in AutoUpdateUtils. This handler only chooses between
                // the download prompt for the returned APK URL and an already-latest toast.
                AutoUpdateUtils.isLatestVersion(getActivity(), new AutoUpdateUtils.OnLatestVersionListener() {
                    @Override
                    public void onResult(boolean hasNewVersion, String apkUrl) {
                        if (hasNewVersion) {
                            new NewApkDownloadHintDialog(getActivity(), apkUrl).show();
                        } else {
                            ToastUtils.makeText(StringUtils.getString(R.string.version_already_latest));
                        }
                    }
                });
            }
        });

        rlSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sync does nothing when no sensor is bound or the bound sensor is not in the scan
                // results. No message is shown in either case.
                String mac = SharedpreferencesUtils.getMac();
                if (mac == null) {
                    return;
                }
                EEGPackage mEEGPackage = LocalDataScanner.getIntance().getLastPackage(mac);
                if (mEEGPackage == null) {
                    return;
                }

                // The dialog is only configured here. It is shown in onStart, once the download
                // actually begins.
                ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("Loading....");
                progressDialog.setCancelable(false);
                Calendar calendar = Calendar.getInstance();
                // Sets the start time to one hour before now. Calendar is lenient, so an hour
                // field of 0 becomes -1 and rolls back into the previous half-day. For example, a
                // tap at 10:30 gives a start of 9:30.
                calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR) - 1);
                long start = calendar.getTimeInMillis();
                BeneGearBle.getInstance().downloadHardDiskData(mEEGPackage.getDevice(), start, new OnDownloadHardDiskDataListener<EEGHardDiskData>() {
                    @Override
                    public void onStart() {
                        progressDialog.show();
                    }

                    @Override
                    public void onError(String message) {
                        ToastUtils.makeText(message);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(EEGHardDiskData data) {
                        progressDialog.dismiss();

                        // Flattening and filtering run on a worker thread. Only the chart and
                        // label updates are posted back to the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                List<BrainWavePackage> packageList = data.getBrainWaveList();
                                // Reverses the package order the device returned, then
                                // concatenates each package's readings in that order.
                                Collections.reverse(packageList);
                                List<BrainWave> brainWaveList = new ArrayList<>();
                                for (BrainWavePackage brainWavePackage : packageList) {
                                    brainWaveList.addAll(brainWavePackage.getBrainWaveList());
                                }

                                List<Integer> waves = new ArrayList<>();
                                List<BrainWave> waveList = new ArrayList<>();
                                int count = 0;
                                long firstTime = 0, lastTime = 0;
                                // Keeps only readings at or after start. The first kept timestamp
                                // and the last kept timestamp become the range labels. If nothing
                                // is kept, both stay 0 and the labels show the time for timestamp
                                // 0.
                                for (BrainWave brainWave : brainWaveList) {
                                    // 剔除先前数据
                                    if (brainWave.getTimestamp() >= start) {
                                        waves.add(brainWave.getThinking());
                                        waveList.add(brainWave);
                                        if (count == 0) {
                                            firstTime = brainWave.getTimestamp();
                                        }
                                        lastTime = brainWave.getTimestamp();
                                        count++;
                                    }
                                }

                                // The anonymous Runnable needs effectively final copies of the two
                                // timestamps.
                                long finalFirstTime = firstTime;
                                long finalLastTime = lastTime;
                                // waves and waveList are filled together, so index i in the chart
                                // data and index i in waveList refer to the same reading. The
                                // selection listener in setLine relies on this.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setLine(lc1, waves, waveList);
                                        tvLeftTime.setText(DateUtils.getTime("yyyy/MM/dd HH:mm:ss", finalFirstTime));
                                        tvRightTime.setText(DateUtils.getTime("yyyy/MM/dd HH:mm:ss", finalLastTime));
                                    }
                                });
                            }
                        }).start();
                    }

                    @Override
                    public void onDisConnected(boolean isUnExpected) {
                        // Dismisses the dialog only if onStart had shown it.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onProgress(float progress) {

                    }
                });
            }
        });

        rlPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy-policy page in whatever app handles ACTION_VIEW for this web
                // address.
                Uri uri = Uri.parse("http://203.0.113.10/html/%E4%B8%93%E5%BF%83UP%E7%9A%84%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        rlAdvice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows an input popup for feedback.
                new XPopup.Builder(getContext()).asInputConfirm("建议反馈", "", new OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        // After confirmation, the thank-you toast appears 500 ms later on a
                        // Handler tied to the current thread's looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.makeText("感谢您的建议！我们会积极整改的");
                            }
                        }, 500);
                    }
                }).show();
            }
        });

        rlExplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPDFDialog();
            }
        });

        llFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a switch to the first main fragment by posting an event on the default
                // EventBus.
                EventBus.getDefault().post(new FragmentSwitchoverEvent(MainActivity.FRAGMENT_ONE));
            }
        });

        llSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new FragmentSwitchoverEvent(MainActivity.FRAGMENT_TWO));
            }
        });

        // 专注等级增加
        ivAddLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raises the focus level by one on the device. At the top level, 4, it returns
                // without any message.
                String mac = SharedpreferencesUtils.getMac();
                if (mac == null) {
                    ToastUtils.makeText(getContext().getResources().getString(R.string.first_bind_sensor));
                    return;
                }
                // The current level comes from the range bar, not from MyApplication. The bar is
                // kept in sync with the stored value whenever this screen is shown.
                int level = rbView.getProgress();
                if (level == 4) { // 已经最大等级
                    return;
                }
                EEGPackage mEEGPackage = LocalDataScanner.getIntance().getLastPackage(mac);
                if (mEEGPackage == null) {
                    ToastUtils.makeText(getContext().getResources().getString(R.string.sensor_already_disconnect));
                    return;
                }
                EEGDevice eegDevice = mEEGPackage.getDevice();
                ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getResources().getString(R.string.revising));
                progressDialog.setCancelable(false);
                // The fourth argument is true when BeneGearBle reports no live connection to the
                // saved MAC.
                BeneGearBle.getInstance().reviseMode(eegDevice,
                        EEGModeType.FOCUS_LEVEL,
                        level + 1,
                        !BeneGearBle.getInstance().isConnected(mac),
                        new OnReviseModeListener() {
                            @Override
                            public void onStart() {
                                progressDialog.show();
                            }

                            @Override
                            public void onSuccess() {
                                // level was captured at click time, so the stored and displayed
                                // value becomes that level plus one, only after the device
                                // confirms the change.
                                progressDialog.dismiss();
                                showFocusLevel(level + 1);
                                MyApplication.setFocusLevel(level + 1);
                            }

                            @Override
                            public void onError(String msg) {
                                progressDialog.dismiss();
                                ToastUtils.makeText(msg);
                            }
                        });
            }
        });

        // 专注等级减少
        rlDelLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mac = SharedpreferencesUtils.getMac();
                if (mac == null) {
                    ToastUtils.makeText(getContext().getResources().getString(R.string.first_bind_sensor));
                    return;
                }
                int level = rbView.getProgress();
                // Lowers the focus level by one. At the bottom level, 1, it returns without any
                // message.
                if (level == 1) { // 已经到底
                    return;
                }
                EEGPackage mEEGPackage = LocalDataScanner.getIntance().getLastPackage(mac);
                if (mEEGPackage == null) {
                    ToastUtils.makeText(getContext().getResources().getString(R.string.sensor_already_disconnect));
                    return;
                }
                EEGDevice eegDevice = mEEGPackage.getDevice();
                ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getResources().getString(R.string.revising));
                progressDialog.setCancelable(false);
                BeneGearBle.getInstance().reviseMode(eegDevice,
                        EEGModeType.FOCUS_LEVEL,
                        level - 1,
                        !BeneGearBle.getInstance().isConnected(mac),
                        new OnReviseModeListener() {
                            @Override
                            public void onStart() {
                                progressDialog.show();
                            }

                            @Override
                            public void onSuccess() {
                                // Same pattern as raising the level: the bar and the stored value
                                // change only after the device confirms.
                                progressDialog.dismiss();
                                showFocusLevel(level - 1);
                                MyApplication.setFocusLevel(level - 1);
                            }

                            @Override
                            public void onError(String msg) {
                                progressDialog.dismiss();
                                ToastUtils.makeText(msg);
                            }
                        });
            }
        });

        llPair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateDeviceList comes first, but its ticker first fires only after one second.
                // By then showDeviceDialog has already created the adapter that updateEEGPackge
                // needs.
                updateDeviceList();
                showDeviceDialog();
            }
        });

    }

    /**
     * Draws the thinking values as a black line. Index i in list becomes x = i, and waves provides
     * the timestamp shown when a point is selected.
     */
    private void setLine(LineChart chart, List<Integer> list, List<BrainWave> waves) {
        YAxis left = chart.getAxisLeft();
        YAxis right = chart.getAxisRight();
        // Applies fixed viewport offsets of 10 pixels on the left and right and none on the top
        // and bottom.
        chart.setViewPortOffsets(10, 0, 10, 0);
        left.setAxisMinimum(30);
        left.setDrawGridLines(false);
        left.setDrawAxisLine(false);
        right.setDrawGridLines(false);
        right.setDrawAxisLine(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false); // 图例不显示
        chart.setHighlightPerDragEnabled(true);
        chart.setHighlightPerTapEnabled(true);
        chart.setScaleEnabled(false);
        chart.setDrawBorders(false);
        // Tapping or dragging highlights a point. Its x value is used as an index into waves to
        // show that reading's time and thinking value.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                int index = (int) e.getX();
                // The size check ensures the index is only used when it lies inside waves.
                if (index < waves.size()) {
                    BrainWave brainWave = waves.get(index);
                    tvPointTime.setText("時間:" + DateUtils.getTime("HH:mm:ss", brainWave.getTimestamp()));
                    tvThingking.setText("思緒:" + brainWave.getThinking());
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // Derives the left-axis range from the data. When a value exceeds the current max, max
        // becomes 110% of that value, and when a value is below the current min, min becomes 90%
        // of it.
        List<Entry> entries = new ArrayList<>();
        int max = 0;
        int min = 1000;
        int index = 0;
        // Example with the values 50, 54, 60. At 50, max becomes 55 and min becomes 45. At 54, 54
        // is not above 55 or below 45, so nothing changes. At 60, max becomes 66. The axis runs
        // from 45 to 66. An empty list leaves max at 0 and min at 1000.
        for (Integer i : list) {
            if (i > max) {
                max = (int) (i * 1.1f);
            }
            if (i < min) {
                min = (int) (i * 0.9);
            }
            entries.add(new Entry(index, i));
            index++;
        }
        LineDataSet mDataSet = new LineDataSet(entries, "");
        mDataSet.setColor(Color.BLACK); // 设置线的颜色
        mDataSet.setDrawValues(false); // 是否显示每个点的值
        mDataSet.setDrawCircleHole(false); // 是否绘画实心圆
        mDataSet.setDrawCircles(false); // 是否绘画Y点处的小圆点
        mDataSet.setLineWidth(2); // 线宽
        mDataSet.setHighLightColor(Color.RED); // 当被选中时候的线条颜色
        // The minimum set after the loop replaces the earlier setting of 30.
        left.setAxisMaximum(max);
        left.setAxisMinimum(min);
        chart.setData(new LineData(mDataSet));
        chart.invalidate(); // refresh
    }

    /**
     * Moves the bar to level and shows its threshold text. Levels 1, 2 and 3 map to >10, >30 and
     * >60. Any other value, including out-of-range ones, shows >80.
     */
    private void showFocusLevel(int level) {
        rbView.setProgress(level);
        if (level == 1) {
            tvFocusLevelDetails.setText("(>10)");
        } else if (level == 2) {
            tvFocusLevelDetails.setText("(>30)");
        } else if (level == 3) {
            tvFocusLevelDetails.setText("(>60)");
        } else {
            tvFocusLevelDetails.setText("(>80)");
        }
    }

    /**
     * Starts the one-second battery ticker only when none is running. Calls from initData and from
     * onHiddenChanged therefore never stack.
     */
    private void listenerBatteryChange() {
        if (listenerBatteryChangeDisposable == null) {
            // Refreshes the label once right away, because the interval's first tick only arrives
            // after one second.
            UpdateBattery();
            Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // The handle is stored as soon as the subscription starts, so
                            // stopListenerBatteryChange can cancel it.
                            listenerBatteryChangeDisposable = d;
                        }

                        @Override
                        public void onNext(Long aLong) {
                            UpdateBattery();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Shows the battery percentage of the latest scanned package for the saved MAC, such as 87%.
     * The MAC is passed on even when it is null. The label is blanked when no package is found.
     */
    private void UpdateBattery() {
        String mac = SharedpreferencesUtils.getMac();
        EEGPackage mEEGPackage = LocalDataScanner.getIntance().getLastPackage(mac);
        if (mEEGPackage != null) {
            tvBattery.setText(mEEGPackage.getBattery() + "%");
        } else {
            tvBattery.setText("");
        }
    }

    /**
     * Stops the battery ticker while the fragment is hidden. On showing again, it restarts the
     * ticker and reloads the focus level, which may have been changed elsewhere through
     * MyApplication.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            stopListenerBatteryChange();
        } else {
            listenerBatteryChange();
            showFocusLevel(MyApplication.getFocusLevel());
        }
    }

    /**
     * Disposing and then nulling the handle lets listenerBatteryChange start a fresh ticker later.
     */
    private void stopListenerBatteryChange() {
        if (listenerBatteryChangeDisposable != null) {
            listenerBatteryChangeDisposable.dispose();
            listenerBatteryChangeDisposable = null;
        }
    }

    /**
     * Shows the bundled explanation PDF in a transparent dialog sized to 80% of the screen in each
     * direction.
     */
    private void showPDFDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        // Applies AutoSize density conversion with a 360 dp width base before the dialog content
        // is inflated.
        AutoSizeCompat.autoConvertDensity(getResources(), 360, true);
        //必须在create后才能getWindow，所以必须放在这。
        dialog.show();
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pdf, null);
        Locale locale = MyApplication.getLocale();
        PDFView pdfView = inflate.findViewById(R.id.pdfview);
        if (locale == Locale.CHINA) {
            // Loads the PDF from the app's assets, with the minimap off and swiping on.
            pdfView.fromAsset("explain_cn.pdf").showMinimap(false).enableSwipe(true).load();
        } else if (locale == Locale.ENGLISH) {
            pdfView.fromAsset("explain_cn.pdf").showMinimap(false).enableSwipe(true).load();
        } else if (locale == Locale.JAPAN) {
            pdfView.fromAsset("explain_cn.pdf").showMinimap(false).enableSwipe(true).load();
        } else {
            pdfView.fromAsset("explain_cn.pdf").showMinimap(false).enableSwipe(true).load();
        }
        Window window = dialog.getWindow();
        window.setContentView(inflate);//设置弹出框加载的布局
        // Clears these flags so the custom content set after creation can take focus and bring up
        // the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        int widthForPx = UnitConversionUtils.getWidthForPx(getActivity());
        int heightForPx = UnitConversionUtils.getHeightForPx(getActivity());
        // Example: a 1080 × 2340 px screen gives a dialog of 864 × 1872 px.
        params.width = (int) (widthForPx * 0.8);
        params.height = (int) (heightForPx * 0.8);
        dialog.getWindow().setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Builds the pairing dialog: a search box over a list of scanned sensors. The list is
     * refreshed by the ticker from updateDeviceList, and that ticker is stopped when the dialog is
     * dismissed.
     */
    public void showDeviceDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        AutoSizeCompat.autoConvertDensity(getResources(), 360, true);
        //必须在create后才能getWindow，所以必须放在这。
        dialog.show();
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ble, null);
        SearchView svSearch = inflate.findViewById(R.id.svSearch);
        svSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                svSearch.onActionViewExpanded();
            }
        });
        RecyclerView rvList = inflate.findViewById(R.id.rvList);
        // The adapter wraps the shared mList. Later refreshes change mList in place and call
        // notifyDataSetChanged on this adapter.
        adapter = new ScanDeviceListAdapter(R.layout.viewholder_item_scan_device, mList);
        rvList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The dialog closes on any item tap, including taps that are then rejected.
                dialog.dismiss();
                EEGPackage eegPackage = mList.get(position);
                EEGDevice mEEGDevice = eegPackage.getDevice();
                String lastMac = SharedpreferencesUtils.getMac();
                // Picking the sensor that is already bound does nothing apart from a toast.
                if (lastMac != null && lastMac.equals(mEEGDevice.getMac())) {
                    ToastUtils.makeText(getContext().getResources().getString(R.string.repeat_choice));
                    return;
                }
                // Packages whose mode version is below 4 are rejected before any state is changed.
                if (eegPackage.getModeVersion() < 4) {
                    ToastUtils.makeText(getContext().getResources().getString(R.string.not_support_old_sensor));
                    return;
                }
                String deviceName = eegPackage.getDeviceName();
                // Updates the labels immediately from the scanned package, before anything is read
                // from the device.
                tvName.setText(deviceName);
                tvLabelName.setText(deviceName);
                tvBattery.setText(eegPackage.getBattery() + "%");

                // Saves the new name and MAC first, so every later getMac lookup, including the
                // battery ticker, follows the new sensor.
                SharedpreferencesUtils.setDeviceName(deviceName);
                SharedpreferencesUtils.setMac(eegPackage.getDevice().getMac());
                // After resetting the app's device state, posts StartDeviceListenEvent so that
                // listeners switch to the new sensor.
                MyApplication.resetDevice();
                EventBus.getDefault().post(new StartDeviceListenEvent());

                // This dialog appears when the threshold query starts and is dismissed on success
                // or error.
                ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getResources().getString(R.string.read_mode_level));
                progressDialog.setCancelable(false);
                // 连接时读取一次参数
                BeneGearBle.getInstance().queryEEGThresholdValue(mEEGDevice,
                        true,
                        new OnQueryEEGThresholdListener() {
                            @Override
                            public void onStart() {
                                progressDialog.show();
                            }

                            @Override
                            public void onSuccess(EEGThresholdValue eegThresholdValue) {
                                progressDialog.dismiss();
                                int level = eegThresholdValue.getFocusLevel();
                                showFocusLevel(level);
                                MyApplication.setFocusLevel(eegThresholdValue.getFocusLevel());
                                MyApplication.setControlLevel(eegThresholdValue.getControlLevel());
                                MyApplication.setControlPowerLevel(eegThresholdValue.getControlPowerLevel());
                                MyApplication.setIsReadModeLevel(true);
                            }

                            @Override
                            public void onError(String msg) {
                                progressDialog.dismiss();
                                showFocusLevel(2);
                                MyApplication.setFocusLevel(2);
                                MyApplication.setControlLevel(3);
                                MyApplication.setControlPowerLevel(3);
                                MyApplication.setIsReadModeLevel(true);
                            }

                            @Override
                            public void onDisConnected(boolean isUnExpected) {
                                // A disconnect during the query is passed on app-wide as a
                                // DeviceDisconnectEvent that carries the unexpected flag.
                                EventBus.getDefault().post(new DeviceDisconnectEvent(isUnExpected));
                            }
                        });
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvList.setLayoutManager(layoutManager);
        // Each keystroke and each submit updates searchName and refreshes the list right away,
        // without waiting for the next tick. Returning false keeps the SearchView's default
        // handling.
        svSearch.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchName = query;
                updateEEGPackge();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchName = newText;
                updateEEGPackge();
                return false;
            }
        });
        // Closing the search clears the filter, and the full scan list comes back on the refresh.
        svSearch.setOnCloseListener(new androidx.appcompat.widget.SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchName = null;
                updateEEGPackge();
                return false;
            }
        });
        // Dismissing the dialog stops the scan-list ticker, so it no longer refreshes a list that
        // is off screen.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                if (deviceUpdateDisposable != null) {
                    deviceUpdateDisposable.dispose();
                    deviceUpdateDisposable = null;
                }
            }
        });
        Window window = dialog.getWindow();
        window.setContentView(inflate);//设置弹出框加载的布局
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog size is fixed at 320 × 480 dp, converted to pixels for this device.
        params.width = UnitConversionUtils.dip2px(getContext(), 320);
        params.height = UnitConversionUtils.dip2px(getContext(), 480);
        dialog.getWindow().setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Replaces any running scan-list ticker with a new one-second ticker on the main thread, so
     * there is at most one at a time.
     */
    private void updateDeviceList() {
        if (deviceUpdateDisposable != null) {
            deviceUpdateDisposable.dispose();
            deviceUpdateDisposable = null;
        }
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        deviceUpdateDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        updateEEGPackge();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Rebuilds mList from the scanner's current packages, filtered by searchName. It needs adapter
     * to be non-null.
     */
    private void updateEEGPackge() {
        List<EEGPackage> srcList = LocalDataScanner.getIntance().getPackagesList();
        List<EEGPackage> filter = filter(searchName, srcList);
        mList.clear();
        mList.addAll(filter);
        adapter.notifyDataSetChanged();
    }

    /**
     * A null or empty key returns the source list as is. Otherwise it returns a new list of the
     * packages whose device name contains the key.
     */
    private List<EEGPackage> filter(String key, List<EEGPackage> list) {
        if (key == null || TextUtils.isEmpty(key)) { // 不过滤
            return list;
        }
        List<EEGPackage> mList = new ArrayList<>();
        for (EEGPackage eegPackage : list) {
            EEGDevice eegDevice = eegPackage.getDevice();
            String name = eegDevice.getDeviceName();
            // The key is upper-cased but the name is not, so the match is case-sensitive on the
            // name. For example, a key of "ab" matches a name containing "AB" but not "ab".
            if (name.contains(key.toUpperCase())) {
                mList.add(eegPackage);
            }
        }
        return mList;
    }

    /**
     * Both the ticker and the view bindings are released when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopListenerBatteryChange(); // the ticker would touch the unbound views
        unbinder.unbind();
    }

    /**
     * With a size of zero, AutoSize falls back to its global design size.
     */
    @Override
    public float getSizeInDp() {
        return 0;
    }

    /**
     * Returning false makes AutoSize adapt this fragment by screen height instead of width.
     */
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }
}

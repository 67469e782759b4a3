/*
 * Applies a locale chosen from the country code, then its initData sends the user on to either
 * MainActivity or FunctionGuideActivity, depending on two stored consent flags, and closes itself.
 */
package com.fenlalix.braincar.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;

import com.fenlalix.braincar.MainActivity;
import com.fenlalix.braincar.R;
import com.fenlalix.braincar.base.BaseActivity;
import com.fenlalix.braincar.base.MyApplication;
import com.fenlalix.braincar.utils.LanguageUtil;
import com.fenlalix.braincar.utils.SharedpreferencesUtils;

import java.util.Locale;

/**
 * 欢迎界面 只用于隐私政策的信息获取
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is set before setContentView so the layout inflates with the strings for the
        // chosen language.
        initLocaleLanguage();
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
        init();
    }

    private void initLocaleLanguage() {
        Resources resources = getResources();//获得res资源对象
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();

        // Only TW, CN and JP get their own locale; any other code, for example US, falls back to
        // Locale.ENGLISH. The value must not be null, since equals is called on it.
        String country = LanguageUtil.getCountry(getApplicationContext());
        Locale locale;
        if (country.equals("TW")) {
            locale = Locale.TAIWAN;
        } else if (country.equals("CN")) {
            locale = Locale.CHINA;
        } else if (country.equals("JP")) {
            locale = Locale.JAPAN;
        } else {
            locale = Locale.ENGLISH;
        }
        MyApplication.setLocale(locale);
        config.locale = locale;
        resources.updateConfiguration(config, dm);
    }

    @Override
    public void initData() {
        // Both flags must be true to skip the guide; if either is false, the guide screen opens
        // instead.
        if (SharedpreferencesUtils.isAgreePrivacy() && SharedpreferencesUtils.isAgreePermission()) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, FunctionGuideActivity.class));
        }
        // finish() runs in both branches, so this screen leaves the back stack whichever screen
        // was started.
        finish();
    }

    @Override
    public void initLister() {

    }

}

/*
 * Shows the privacy policy screen and closes it when the back image is tapped.
 */
package com.fenlalix.braincar.view;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.fenlalix.braincar.R;
import com.fenlalix.braincar.base.BaseActivity;

/**
 * 隐私政策界面
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.tvMsg)
    TextView tvMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView because Android rejects window
        // feature requests once content has been set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_privacy_policy);
        init();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initLister() {
        // ivBack must already be bound when this runs, or setOnClickListener throws
        // NullPointerException.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}

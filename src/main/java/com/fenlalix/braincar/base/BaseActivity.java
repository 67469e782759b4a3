package com.fenlalix.braincar.base;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Base of the app's activities. Subclasses call init() after setContentView.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Binds the @BindView fields (ButterKnife reads the decor view, so the content must be set),
     * then runs initData before initLister, the same order as BaseFragment.
     */
    protected void init() {
        ButterKnife.bind(this);
        initData();
        initLister();
    }

    public abstract void initData();

    public abstract void initLister();
}

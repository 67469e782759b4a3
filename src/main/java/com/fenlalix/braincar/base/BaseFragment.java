/*
 * Abstract fragment that keeps its attached Context until onDestroy and unbinds any ButterKnife
 * binder a subclass stores in unbinder. init() runs initData before initListener.
 */
package com.fenlalix.braincar.base;

import android.content.Context;

import androidx.fragment.app.Fragment;

import butterknife.Unbinder;

public abstract class BaseFragment extends Fragment {

    protected Unbinder unbinder;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Returns the stored context, which is null before onAttach and after onDestroy.
     */
    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext = null;
        if(unbinder != null){
            unbinder.unbind();
        }
    }

    public abstract void initData();

    public abstract void initListener();

    public void init() {
        initData();
        initListener();
    }
}

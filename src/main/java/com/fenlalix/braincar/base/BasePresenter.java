/*
 * Holds the view a presenter drives; isViewSurvival reports whether that reference is non-null.
 */
package com.fenlalix.braincar.base;

public abstract class BasePresenter<T> {

    protected T mView;

    public BasePresenter(T mView) {
        this.mView = mView;
    }

    public boolean isViewSurvival(){
    	return this.mView != null;
    }

    public abstract void close();
}

/*
 * Looks up the pager and indicator views by ID and stores them in FunctionGuideActivity's fields,
 * then clears them on unbind, which may run only once.
 */
package com.fenlalix.braincar.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalix.braincar.R;
import com.fenlalix.braincar.ui.IndicatorView;

public class FunctionGuideActivity_ViewBinding implements Unbinder {
  private FunctionGuideActivity target;

  @UiThread
  public FunctionGuideActivity_ViewBinding(FunctionGuideActivity target) {
    // With no root given, the search starts at the window's decor view, so setContentView must
    // have run before this constructor.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FunctionGuideActivity_ViewBinding(FunctionGuideActivity target, View source) {
    this.target = target;

    target.vp2 = Utils.findRequiredViewAsType(source, R.id.vp2, "field 'vp2'", ViewPager2.class);
    target.iView = Utils.findRequiredViewAsType(source, R.id.iView, "field 'iView'", IndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FunctionGuideActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vp2 = null;
    target.iView = null;
  }
}

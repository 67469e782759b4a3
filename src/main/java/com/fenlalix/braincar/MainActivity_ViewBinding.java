/*
 * Uses ButterKnife to bind MainActivity's nine bottom-tab views by resource id and clears them
 * again on unbind. The one-argument constructor searches under the window's decor view. Each
 * lookup is required, so a missing or wrongly typed view fails at bind time rather than surfacing
 * later as a null field.
 */
package com.fenlalix.braincar;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The lookup searches the decor view, so the activity's layout must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.llFirst = Utils.findRequiredViewAsType(source, R.id.llFirst, "field 'llFirst'", LinearLayout.class);
    target.ivFirst = Utils.findRequiredViewAsType(source, R.id.ivFirst, "field 'ivFirst'", ImageView.class);
    target.tvFirst = Utils.findRequiredViewAsType(source, R.id.tvFirst, "field 'tvFirst'", TextView.class);
    target.llSecond = Utils.findRequiredViewAsType(source, R.id.llSecond, "field 'llSecond'", LinearLayout.class);
    target.ivSecond = Utils.findRequiredViewAsType(source, R.id.ivSecond, "field 'ivSecond'", ImageView.class);
    target.tvSecond = Utils.findRequiredViewAsType(source, R.id.tvSecond, "field 'tvSecond'", TextView.class);
    // The third-tab fields bind to the ids llThree, ivThree and tvThree.
    target.llThird = Utils.findRequiredViewAsType(source, R.id.llThree, "field 'llThird'", LinearLayout.class);
    target.ivThird = Utils.findRequiredViewAsType(source, R.id.ivThree, "field 'ivThird'", ImageView.class);
    target.tvThird = Utils.findRequiredViewAsType(source, R.id.tvThree, "field 'tvThird'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws instead of clearing again, since target is nulled right after this
    // check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llFirst = null;
    target.ivFirst = null;
    target.tvFirst = null;
    target.llSecond = null;
    target.ivSecond = null;
    target.tvSecond = null;
    target.llThird = null;
    target.ivThird = null;
    target.tvThird = null;
  }
}

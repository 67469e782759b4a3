/*
 * Looks up seventeen views by ID under a given root view and writes each into a field of a
 * FocusTrainingFragment, then clears those fields again on unbind. The constructor does every
 * lookup at once, so all fields are set before the fragment uses any of them. unbind may run only
 * once; after it the fragment holds no view references.
 */
package com.fenlalix.braincar.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalix.braincar.R;
import com.fenlalix.braincar.ui.PathView;
import com.fenlalix.braincar.ui.RangeBarView;
import com.github.mikephil.charting.charts.LineChart;

public class FocusTrainingFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment. unbind sets it to null, which also marks the bindings as already cleared.
   */
  private FocusTrainingFragment target;

  /**
   * Each lookup searches under source, so the layout holding these IDs must already be inflated
   * into it.
   */
  public FocusTrainingFragment_ViewBinding(FocusTrainingFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException naming the quoted field if the ID is
    // absent or the view has another type. A layout change that drops or retypes any of these
    // views therefore fails here rather than later.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvBattery = Utils.findRequiredViewAsType(source, R.id.tvBattery, "field 'tvBattery'", TextView.class);
    target.pvPath = Utils.findRequiredViewAsType(source, R.id.pvPath, "field 'pvPath'", PathView.class);
    target.llSecond = Utils.findRequiredViewAsType(source, R.id.llSecond, "field 'llSecond'", LinearLayout.class);
    target.llThree = Utils.findRequiredViewAsType(source, R.id.llThree, "field 'llThree'", LinearLayout.class);
    target.tvFocus = Utils.findRequiredViewAsType(source, R.id.tvFocus, "field 'tvFocus'", TextView.class);
    target.rbvControl = Utils.findRequiredViewAsType(source, R.id.rbvControl, "field 'rbvControl'", RangeBarView.class);
    target.rbvPower = Utils.findRequiredViewAsType(source, R.id.rbvPower, "field 'rbvPower'", RangeBarView.class);
    target.rlDelControlLevel = Utils.findRequiredViewAsType(source, R.id.rlDelControlLevel, "field 'rlDelControlLevel'", RelativeLayout.class);
    target.ivAddControlLevel = Utils.findRequiredViewAsType(source, R.id.ivAddControlLevel, "field 'ivAddControlLevel'", ImageView.class);
    target.rlDelPowerLevel = Utils.findRequiredViewAsType(source, R.id.rlDelPowerLevel, "field 'rlDelPowerLevel'", RelativeLayout.class);
    target.ivAddPowerLevel = Utils.findRequiredViewAsType(source, R.id.ivAddPowerLevel, "field 'ivAddPowerLevel'", ImageView.class);
    target.lcHR = Utils.findRequiredViewAsType(source, R.id.lcHR, "field 'lcHR'", LineChart.class);
    target.switchEEG = Utils.findRequiredViewAsType(source, R.id.switchEEG, "field 'switchEEG'", SwitchCompat.class);
    target.ivReduce = Utils.findRequiredViewAsType(source, R.id.ivReduce, "field 'ivReduce'", ImageView.class);
    target.ivExtend = Utils.findRequiredViewAsType(source, R.id.ivExtend, "field 'ivExtend'", ImageView.class);
    target.ivPath = Utils.findRequiredViewAsType(source, R.id.ivPath, "field 'ivPath'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FocusTrainingFragment target = this.target;
    // A second unbind call lands here, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field lets the views be collected while the fragment object lives on. Code
    // that touches these fields after unbind gets null.
    target.tvName = null;
    target.tvBattery = null;
    target.pvPath = null;
    target.llSecond = null;
    target.llThree = null;
    target.tvFocus = null;
    target.rbvControl = null;
    target.rbvPower = null;
    target.rlDelControlLevel = null;
    target.ivAddControlLevel = null;
    target.rlDelPowerLevel = null;
    target.ivAddPowerLevel = null;
    target.lcHR = null;
    target.switchEEG = null;
    target.ivReduce = null;
    target.ivExtend = null;
    target.ivPath = null;
  }
}

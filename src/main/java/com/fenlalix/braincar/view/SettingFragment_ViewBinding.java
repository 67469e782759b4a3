/*
 * Fills the view fields of a SettingFragment from a root view passed in by the caller, and later
 * nulls them. Twenty-three fields are bound and the same twenty-three are cleared, in the same
 * order. Any field added to one method must also be added to the other, or it will either stay
 * null or keep its view after unbind. The stored target is the only shared state, and it decides
 * whether unbind may run.
 */
package com.fenlalix.braincar.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalix.braincar.R;
import com.fenlalix.braincar.ui.RangeBarView;
import com.github.mikephil.charting.charts.LineChart;

public class SettingFragment_ViewBinding implements Unbinder {
  private SettingFragment target;

  /**
   * source must be the inflated root of the fragment's layout. Every lookup is required, so one
   * missing id aborts the binding with IllegalStateException and leaves the fields assigned before
   * it already set.
   */
  public SettingFragment_ViewBinding(SettingFragment target, View source) {
    this.target = target;

    // tvName and tvBattery use the same ids as HomeFragment's binding. Each lookup is scoped to
    // its own source, so the same id in two layouts does not clash.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvBattery = Utils.findRequiredViewAsType(source, R.id.tvBattery, "field 'tvBattery'", TextView.class);
    target.llPair = Utils.findRequiredViewAsType(source, R.id.llPair, "field 'llPair'", LinearLayout.class);
    target.tvLabelName = Utils.findRequiredViewAsType(source, R.id.tvLabelName, "field 'tvLabelName'", TextView.class);
    target.rlDelLevel = Utils.findRequiredViewAsType(source, R.id.rlDelLevel, "field 'rlDelLevel'", RelativeLayout.class);
    target.ivAddLevel = Utils.findRequiredViewAsType(source, R.id.ivAddLevel, "field 'ivAddLevel'", ImageView.class);
    target.llFirst = Utils.findRequiredViewAsType(source, R.id.llFirst, "field 'llFirst'", LinearLayout.class);
    target.llSecond = Utils.findRequiredViewAsType(source, R.id.llSecond, "field 'llSecond'", LinearLayout.class);
    // The class argument also checks the found view's type, so a layout that uses another view
    // class under rbView or lc1 fails here rather than at first use.
    target.rbView = Utils.findRequiredViewAsType(source, R.id.rbView, "field 'rbView'", RangeBarView.class);
    target.rlExplain = Utils.findRequiredViewAsType(source, R.id.rlExplain, "field 'rlExplain'", RelativeLayout.class);
    target.tvFocusLevelDetails = Utils.findRequiredViewAsType(source, R.id.tvFocusLevelDetails, "field 'tvFocusLevelDetails'", TextView.class);
    target.rlAdvice = Utils.findRequiredViewAsType(source, R.id.rlAdvice, "field 'rlAdvice'", RelativeLayout.class);
    target.rlPrivacy = Utils.findRequiredViewAsType(source, R.id.rlPrivacy, "field 'rlPrivacy'", RelativeLayout.class);
    target.rlChart = Utils.findRequiredViewAsType(source, R.id.rlChart, "field 'rlChart'", RelativeLayout.class);
    target.rlSync = Utils.findRequiredViewAsType(source, R.id.rlSync, "field 'rlSync'", RelativeLayout.class);
    target.lc1 = Utils.findRequiredViewAsType(source, R.id.lc1, "field 'lc1'", LineChart.class);
    target.tvLeftTime = Utils.findRequiredViewAsType(source, R.id.tvLeftTime, "field 'tvLeftTime'", TextView.class);
    target.tvRightTime = Utils.findRequiredViewAsType(source, R.id.tvRightTime, "field 'tvRightTime'", TextView.class);
    target.tvPointTime = Utils.findRequiredViewAsType(source, R.id.tvPointTime, "field 'tvPointTime'", TextView.class);
    target.tvThingking = Utils.findRequiredViewAsType(source, R.id.tvThingking, "field 'tvThingking'", TextView.class);
    target.rlVersionCheck = Utils.findRequiredViewAsType(source, R.id.rlVersionCheck, "field 'rlVersionCheck'", RelativeLayout.class);
    target.rlDFUUpdate = Utils.findRequiredViewAsType(source, R.id.rlDFUUpdate, "field 'rlDFUUpdate'", RelativeLayout.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field 'tvVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    // Taking target into a local and nulling the field first means a repeated unbind call throws
    // instead of running on an already cleared fragment.
    SettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment must not touch any of these fields until a new binding is made, or
    // it gets NullPointerException.
    target.tvName = null;
    target.tvBattery = null;
    target.llPair = null;
    target.tvLabelName = null;
    target.rlDelLevel = null;
    target.ivAddLevel = null;
    target.llFirst = null;
    target.llSecond = null;
    target.rbView = null;
    target.rlExplain = null;
    target.tvFocusLevelDetails = null;
    target.rlAdvice = null;
    target.rlPrivacy = null;
    target.rlChart = null;
    target.rlSync = null;
    target.lc1 = null;
    target.tvLeftTime = null;
    target.tvRightTime = null;
    target.tvPointTime = null;
    target.tvThingking = null;
    target.rlVersionCheck = null;
    target.rlDFUUpdate = null;
    target.tvVersion = null;
  }
}

/*
 * Looks up the views of a HomeFragment inside a given root view, stores them in the fragment's
 * fields, and clears those fields again on request. The constructor does every lookup at once, so
 * the fragment's fields are usable only after it returns. unbind is the single counterpart that
 * drops them, and the held target reference is what links the two calls.
 */
package com.fenlalix.braincar.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalix.braincar.R;
import com.fenlalix.braincar.ui.FiveRadarView;
import com.github.mikephil.charting.charts.LineChart;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Each lookup goes through ButterKnife's Utils.findRequiredViewAsType, which throws
   * IllegalStateException if the id is absent from source or the view is not of the given class;
   * the quoted field name only feeds that error message.
   */
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvBattery = Utils.findRequiredViewAsType(source, R.id.tvBattery, "field 'tvBattery'", TextView.class);
    target.tvFouces = Utils.findRequiredViewAsType(source, R.id.tvFouces, "field 'tvFouces'", TextView.class);
    target.lcHR = Utils.findRequiredViewAsType(source, R.id.lcHR, "field 'lcHR'", LineChart.class);
    target.ivReduce = Utils.findRequiredViewAsType(source, R.id.ivReduce, "field 'ivReduce'", ImageView.class);
    target.ivExtend = Utils.findRequiredViewAsType(source, R.id.ivExtend, "field 'ivExtend'", ImageView.class);
    target.rfvView = Utils.findRequiredViewAsType(source, R.id.rfvView, "field 'rfvView'", FiveRadarView.class);
    target.tvFocusTime = Utils.findRequiredViewAsType(source, R.id.tvFocusTime, "field 'tvFocusTime'", TextView.class);
    target.tvMaxFocus = Utils.findRequiredViewAsType(source, R.id.tvMaxFocus, "field 'tvMaxFocus'", TextView.class);
    target.llFirst = Utils.findRequiredViewAsType(source, R.id.llFirst, "field 'llFirst'", LinearLayout.class);
    target.llThree = Utils.findRequiredViewAsType(source, R.id.llThree, "field 'llThree'", LinearLayout.class);
    target.switchEEG = Utils.findRequiredViewAsType(source, R.id.switchEEG, "field 'switchEEG'", SwitchCompat.class);
    target.tvFlag = Utils.findRequiredViewAsType(source, R.id.tvFlag, "field 'tvFlag'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copying this.target to a local and nulling it before clearing the fields makes a second
    // unbind call throw instead of silently repeating.
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvBattery = null;
    target.tvFouces = null;
    target.lcHR = null;
    target.ivReduce = null;
    target.ivExtend = null;
    target.rfvView = null;
    target.tvFocusTime = null;
    target.tvMaxFocus = null;
    target.llFirst = null;
    target.llThree = null;
    target.switchEEG = null;
    target.tvFlag = null;
  }
}

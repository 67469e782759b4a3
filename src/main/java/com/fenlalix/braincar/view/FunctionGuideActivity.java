/*
 * Runs the first-launch guide: a swipeable pager of full-bleed images, chosen by the app locale,
 * with an indicator tracking the page. Before the pages are used it may stack a privacy dialog and
 * a permission dialog. Their answers are saved through SharedpreferencesUtils, and each is shown
 * only while its saved flag is false. Shortly after the last page is selected, a prompt either
 * opens MainActivity and finishes this screen, or returns to the first page. Back presses are
 * timed so that two within two seconds end the whole process.
 */
package com.fenlalix.braincar.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.fenlalix.braincar.MainActivity;
import com.fenlalix.braincar.R;
import com.fenlalix.braincar.base.BaseActivity;
import com.fenlalix.braincar.base.MyApplication;
import com.fenlalix.braincar.ui.IndicatorView;
import com.fenlalix.braincar.utils.SharedpreferencesUtils;
import com.fenlalix.braincar.utils.ToastUtils;
import com.fenlalix.braincar.utils.UnitConversionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

public class FunctionGuideActivity extends BaseActivity implements CustomAdapt {
   /**
    * Filled by FunctionGuideActivity_ViewBinding; null after that binding is unbound.
    */
   @BindView(R.id.vp2)
   ViewPager2 vp2;
   @BindView(R.id.iView)
   IndicatorView iView;
   /**
    * Time in milliseconds of the last back press that showed the exit hint. At 0, the first press
    * always counts as a first press, because the current time minus 0 far exceeds 2000.
    */
   private long mExitTime = 0;

   @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Window features can only be requested before content is set, so this has to come before
      // setContentView.
      supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.activity_function_guide);
      initStatusBar();
      init();
   }


   @Override
   public void initLister() {
   }

   @Override
   public void initData() {
      // Privacy comes first. If it is unanswered, its dialog opens here and the permission dialog
      // follows from the privacy dialog's buttons, so at most one of the two opens from this
      // method.
      boolean agreePrivacy = SharedpreferencesUtils.isAgreePrivacy();
      boolean agreePermission = SharedpreferencesUtils.isAgreePermission();
      if (!agreePrivacy) {
         showPrivacyDialog();
      } else if (!agreePermission) {
         showPermissionDialog();
      }
      List<Integer> picList = new ArrayList<>();
      // Five locale-specific guide images are picked by comparing the app locale to TAIWAN, CHINA
      // and JAPAN. Any other locale gets the English set.
      if (MyApplication.getLocale() == Locale.TAIWAN) {
         picList.add(R.drawable.guide_tw_1);
         picList.add(R.drawable.guide_tw_2);
         picList.add(R.drawable.guide_tw_3);
         picList.add(R.drawable.guide_tw_4);
         picList.add(R.drawable.guide_tw_5);
      } else if (MyApplication.getLocale() == Locale.CHINA) {
         picList.add(R.drawable.guide_ch_1);
         picList.add(R.drawable.guide_ch_2);
         picList.add(R.drawable.guide_ch_3);
         picList.add(R.drawable.guide_ch_4);
         picList.add(R.drawable.guide_ch_5);
      } else if (MyApplication.getLocale() == Locale.JAPAN) {
         picList.add(R.drawable.guide_jp_1);
         picList.add(R.drawable.guide_jp_2);
         picList.add(R.drawable.guide_jp_3);
         picList.add(R.drawable.guide_jp_4);
         picList.add(R.drawable.guide_jp_5);
      } else {
         picList.add(R.drawable.guide_en_1);
         picList.add(R.drawable.guide_en_2);
         picList.add(R.drawable.guide_en_3);
         picList.add(R.drawable.guide_en_4);
         picList.add(R.drawable.guide_en_5);
      }
      // One shared closing image is appended in every case, so the list always has six pages,
      // indices 0 to 5.
      picList.add(R.drawable.guide_tw_6);
      BannerAdapber adapber = new BannerAdapber(picList, this);
      vp2.setAdapter(adapber);
      vp2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
         @Override
         public void onPageSelected(int position) {
            iView.setSelected(position);
            //adapber是最后一个用户协议dialog的时候就弹框
            new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                  // Only index 5, the sixth and final page, triggers the prompt. The check runs
                  // 300 ms after selection and uses the position captured when that page was
                  // chosen.
                  if (position == 5) {
                     AlertDialog.Builder builder = new AlertDialog.Builder(FunctionGuideActivity.this);
                     builder.setCancelable(false);
                     builder.setMessage(getString(R.string.is_agree_go_home));
                     builder.setPositiveButton(getResources().getString(R.string.allow), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                           startActivity(new Intent(FunctionGuideActivity.this, MainActivity.class));
                           finish();
                        }
                     });
                     builder.setNegativeButton(getString(R.string.reject), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                           // Rejecting returns to the first page. Because that selects page 0, the
                           // page callback also fires and sets the indicator again.
                           vp2.setCurrentItem(0);
                           iView.setSelected(0);
                        }
                     });
                     builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                           dialog.dismiss();
                        }
                     });
                     // Recomputes density against a 360 dp design width before the dialog is
                     // built, so the dialog scales like the rest of the UI.
                     AutoSizeCompat.autoConvertDensity(getResources(), 360, true);
                     AlertDialog dialog = builder.show();
                     // Clearing these flags lets the dialog window take focus and work with the
                     // input method. The window is then fixed at 320 by 150 dp, converted to
                     // pixels.
                     dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                     dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                     WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                     attributes.width = UnitConversionUtils.dip2px(FunctionGuideActivity.this, 320);
                     attributes.height = UnitConversionUtils.dip2px(FunctionGuideActivity.this, 150);
                     dialog.getWindow().setAttributes(attributes);
                  }
               }
            }, 300);

         }
      });
   }


   @Override
   public boolean isBaseOnWidth() {
      // Returning false makes AutoSize adapt this screen by height rather than width.
      return false;
   }

   @Override
   public float getSizeInDp() {
      return 0;
   }

   /**
    * Pager adapter: one page per drawable ID in picList, each inflated from guide1. The list is
    * held as passed, and its size sets the page count.
    */
   static class BannerAdapber extends RecyclerView.Adapter<BannerAdapber.ViewHolder> {
      private List<Integer> picList;
      private Context context;

      public BannerAdapber(List<Integer> picList, Context context) {
         this.picList = picList;
         this.context = context;
      }

      @Override
      public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
         return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.guide1, parent, false));
      }

      @Override
      public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
         holder.setData(picList.get(position));
      }

      @Override
      public int getItemCount() {
         return picList.size();
      }

      class ViewHolder extends RecyclerView.ViewHolder {
         ImageView ivPic;

         public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivPic=itemView.findViewById(R.id.ivPic);
         }

         private void setData(Integer integer) {
            ivPic.setImageResource(integer);
            // FIT_XY stretches each guide image to fill the page exactly, ignoring its aspect
            // ratio.
            ivPic.setScaleType(ImageView.ScaleType.FIT_XY);
         }
      }
   }

   //隐私政策书写地址
   public static final String PRIVACY_WEB = "http://203.0.113.10/html/%E4%B8%93%E5%BF%83UP%E7%9A%84%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96.html";

   /**
    * Agree saves the privacy choice and disagree saves nothing. Both then open the permission
    * dialog if permission was not yet agreed when this dialog was built. The two text links open
    * web pages through ACTION_VIEW.
    */
   private void showPrivacyDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(FunctionGuideActivity.this);
      builder.setCancelable(false);
      AlertDialog dialog = builder.create();
      AutoSizeCompat.autoConvertDensity(getResources(), 360, true);
      // The dialog is shown first and its window content is then replaced with the custom layout,
      // so none of AlertDialog's own layout remains. The transparent background set at the end
      // lets the layout's own shape show.
      dialog.show();
      View view = LayoutInflater.from(FunctionGuideActivity.this).inflate(R.layout.dialog_privacy, null);
      RelativeLayout rlDisAgree = view.findViewById(R.id.rlDisAgree);
      RelativeLayout rlAgree = view.findViewById(R.id.rlAgree);
      TextView tvPrivacy = view.findViewById(R.id.tvPrivacy);
      TextView tvUser = view.findViewById(R.id.tvUser);
      // Read once here; both click handlers use this captured value rather than reading it again.
      boolean agreePermission = SharedpreferencesUtils.isAgreePermission();
      rlDisAgree.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            dialog.dismiss();
            if (!agreePermission) {
               showPermissionDialog();
            }

         }
      });
      rlAgree.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            dialog.dismiss();
            SharedpreferencesUtils.setIsAgreePrivacy(true);
            if (!agreePermission) {
               showPermissionDialog();
            }

         }
      });
      tvPrivacy.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Uri uri = Uri.parse(PRIVACY_WEB);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
         }

      });
      tvUser.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Uri uri = Uri.parse("https://blog.example/article/details/120504695?spm=1001.2014.3001.5501");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
         }
      });
      dialog.getWindow().setContentView(view);
      dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
      attributes.width = UnitConversionUtils.dip2px(FunctionGuideActivity.this, 320);
      attributes.height = UnitConversionUtils.dip2px(FunctionGuideActivity.this, 400);
      dialog.getWindow().setAttributes(attributes);
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
   }

   /**
    * Shows the location-permission explanation. Go saves the agreement flag and closes; Leave
    * closes without saving, so the dialog appears again whenever the flag is still false.
    */
   private void showPermissionDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(FunctionGuideActivity.this);
      builder.setCancelable(false);
      AlertDialog dialog = builder.create();
      AutoSizeCompat.autoConvertDensity(getResources(), 360, true);
      dialog.show();
      View view = LayoutInflater.from(FunctionGuideActivity.this).inflate(R.layout.dialog_permission, null);
      TextView tvTitle = view.findViewById(R.id.tvTitle);
      TextView tvMessage = view.findViewById(R.id.tvMessage);
      TextView tvLeave = view.findViewById(R.id.tvLeave);
      RadioButton rbAlways = view.findViewById(R.id.rbAlways);
      rbAlways.setChecked(true);
      //requesting the permission of LOCATION
      String titleStr = FunctionGuideActivity.this.getResources().getString(R.string.details_pemission);
      SpannableString spannableTitleStr = new SpannableString(titleStr);
      // Colors red the span from the first occurrence of one marker character up to and including
      // the first occurrence of a second, within the localized title string.
      spannableTitleStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), titleStr.indexOf("位"), titleStr.indexOf("息") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      tvTitle.setText(spannableTitleStr);
      String messageStr = getResources().getString(R.string.location_pemission);
      SpannableString messageNameStr = new SpannableString(messageStr);
      // These two red spans use fixed character offsets, covering characters 0 to 3 and 18 to 21,
      // since the end index is exclusive. The message string must be at least 22 characters long.
      messageNameStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      messageNameStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 18, 22, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      tvMessage.setText(messageNameStr);
      TextView tvGo = view.findViewById(R.id.tvGo);
      tvGo.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            SharedpreferencesUtils.setIsAgreePermission(true);
            dialog.dismiss();
         }
      });
      tvLeave.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            dialog.dismiss();
         }
      });
      dialog.getWindow().setContentView(view);
      dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
      attributes.width = UnitConversionUtils.dip2px(FunctionGuideActivity.this, 320);
      attributes.height = UnitConversionUtils.dip2px(FunctionGuideActivity.this, 300);
      dialog.getWindow().setAttributes(attributes);
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
   }

   /**
    * 初始化状态栏
    */
   private void initStatusBar() {
      // On API 23 and above, lays content out behind a fully transparent status bar with dark
      // icons. Below that, the window is left unchanged.
      Window window = getWindow();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
         int flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
         window.getDecorView().setSystemUiVisibility(flag);
         // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and FLAG_TRANSLUCENT_STATUS cleared for
         // the color given to setStatusBarColor to take effect.
         window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
         //Set the status bar for complete transparency.
         window.setStatusBarColor(0x00000000);
      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // A repeat count of 0 limits this to the initial press, ignoring auto-repeats while the key
      // is held.
      if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
         //判断两次点击返回
         isSecondTime();
         // Consuming the key stops the default back handling, so one press does not finish the
         // activity.
         return true;
      }
      return super.onKeyDown(keyCode, event);
   }

   /**
    * 判断两次点击返回
    */
   private void isSecondTime() {
      // Example: a press at t=10000 ms with mExitTime 0 shows the hint and stores 10000. A press
      // at 11500 ms is 1500 ms later, not over 2000, so the process exits; a press at 12500 ms
      // would show the hint again.
      if (System.currentTimeMillis() - mExitTime > 2000) {
         ToastUtils.makeText(getResources().getString(R.string.logout));
         mExitTime = System.currentTimeMillis();
      } else {
         // Ends the whole process, not only this activity.
         System.exit(0);
      }
   }


}

/*
 * Exercises the first-run guide and the privacy policy screen under Robolectric, draining the main
 * looper by hand after each step. Helpers open the guide, fetch the latest dialog, click a view
 * inside a dialog, jump to the last page and answer its delayed dialog, and check the double-back
 * exit; assertBackTwiceExits and idle are static and package-visible. Agreement flags live in
 * SharedpreferencesUtils and persist within a test, so each later openGuide in a test sees the
 * choices made before it.
 */
package com.fenlalix.braincar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.fenlalix.braincar.base.MyApplication;
import com.fenlalix.braincar.utils.SharedpreferencesUtils;
import com.fenlalix.braincar.view.FunctionGuideActivity;
import com.fenlalix.braincar.view.PrivacyPolicyActivity;

import java.security.Permission;
import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 12 (the guide, FunctionGuideActivity) and 13 (the privacy policy screen).
 */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /**
     * Runs the main-looper tasks due at the current time without moving the clock, so clicks and
     * dialog changes land before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FunctionGuideActivity openGuide() {
        // setup takes the activity through create, start, resume and visible; the idle then drains
        // whatever it posted while starting.
        FunctionGuideActivity guide = Robolectric.buildActivity(FunctionGuideActivity.class).setup().get();
        idle();
        return guide;
    }

    private static AlertDialog dialog() {
        // The cast assumes the latest shown dialog is an AppCompat AlertDialog; any other kind
        // fails here with ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void tap(Dialog dialog, int id) {
        // The looper is drained after the click so a dismissal and any follow-up dialog happen
        // before returning.
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Opens the last page and answers the dialog that comes 300 ms later. */
    private static void answerLastPage(FunctionGuideActivity guide, int button) {
        ((ViewPager2) guide.findViewById(R.id.vp2)).setCurrentItem(5, false);
        // idleFor advances the clock by 300 ms and runs what falls due, which is when the last
        // page's confirmation appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        AlertDialog last = dialog();
        assertEquals(guide.getString(R.string.is_agree_go_home),
                ((TextView) last.findViewById(android.R.id.message)).getText().toString());
        // button is a DialogInterface constant such as BUTTON_POSITIVE or BUTTON_NEGATIVE.
        last.getButton(button).performClick();
        idle();
    }

    /**
     * Back on an app screen: the first press only shows the "logout" hint, a second press within 2 s calls
     * System.exit(0), which is trapped here (a security manager refuses it) so the test JVM lives on.
     */
    static void assertBackTwiceExits(Activity activity) {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press must be consumed, show the logout toast and leave the activity running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(activity.getString(R.string.logout), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The current manager is kept so finally can restore it even if the second press throws
        // something other than SecurityException.
        SecurityManager before = System.getSecurityManager();
        String exit = null;
        System.setSecurityManager(new SecurityManager() {
            // Allowing every permission means only exit is refused, including the later
            // setSecurityManager call that puts the old manager back.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status is carried in the message, so exit(0) becomes the text exit 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            System.setSecurityManager(before);
        }
        // exit stays null if the second press never reached System.exit, which fails this check.
        assertEquals("exit 0", exit);
        // One toast in total shows the second press exits without repeating the hint.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Job 12: privacy agreed, the permission notice accepted, the last page's dialog allowed: the main screen. */
    @Test
    public void guideLeadsFromAgreementsToMainScreen() {
        FunctionGuideActivity guide = openGuide();
        AlertDialog privacy = dialog();
        assertTrue(privacy.isShowing());
        tap(privacy, R.id.rlAgree);
        assertFalse(privacy.isShowing());
        assertTrue(SharedpreferencesUtils.isAgreePrivacy());

        // After the privacy choice the latest dialog is the permission notice, with the always
        // option preselected.
        AlertDialog permission = dialog();
        assertTrue(permission.isShowing());
        assertTrue(((RadioButton) permission.findViewById(R.id.rbAlways)).isChecked());
        assertEquals(guide.getString(R.string.details_pemission),
                ((TextView) permission.findViewById(R.id.tvTitle)).getText().toString());
        tap(permission, R.id.tvGo);
        assertFalse(permission.isShowing());
        assertTrue(SharedpreferencesUtils.isAgreePermission());

        // Six pages, so the last is index 5, the page answerLastPage jumps to.
        assertEquals(6, ((ViewPager2) guide.findViewById(R.id.vp2)).getAdapter().getItemCount());
        answerLastPage(guide, DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    /**
     * The privacy dialog's links open the browser, disagreeing stores nothing and still shows the permission
     * notice, leaving it stores nothing; with privacy agreed only the notice shows, with both agreed no dialog,
     * and agreeing when the notice was already accepted shows no notice.
     */
    @Test
    public void privacyAndPermissionDialogBranches() {
        FunctionGuideActivity guide = openGuide();
        AlertDialog privacy = dialog();
        tap(privacy, R.id.tvPrivacy);
        // getNextStartedActivity consumes the intent it returns, so the next call sees only the
        // user-agreement link's intent.
        Intent web = shadowOf(guide).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(FunctionGuideActivity.PRIVACY_WEB, web.getDataString());
        tap(privacy, R.id.tvUser);
        assertTrue(shadowOf(guide).getNextStartedActivity().getDataString().startsWith("https://blog.example/article/details/120504695"));
        assertTrue(privacy.isShowing());
        tap(privacy, R.id.rlDisAgree);
        assertFalse(privacy.isShowing());
        assertFalse(SharedpreferencesUtils.isAgreePrivacy());
        // Disagreeing still leads to the permission notice, and leaving it stores no permission
        // flag.
        AlertDialog permission = dialog();
        tap(permission, R.id.tvLeave);
        assertFalse(permission.isShowing());
        assertFalse(SharedpreferencesUtils.isAgreePermission());

        // With only privacy agreed, the latest dialog has the notice's tvGo and no rlAgree, so the
        // notice shows alone.
        SharedpreferencesUtils.setIsAgreePrivacy(true);
        openGuide();
        assertNotNull(dialog().findViewById(R.id.tvGo));
        assertNull(dialog().findViewById(R.id.rlAgree));

        SharedpreferencesUtils.setIsAgreePermission(true);
        // Clearing the dialog record first means a null latest dialog proves this guide showed
        // none.
        ShadowDialog.reset();
        openGuide();
        assertNull(ShadowDialog.getLatestDialog());

        // Privacy cleared but permission still agreed: after agreeing, exactly one dialog has
        // shown since the reset, the privacy one, so no notice follows.
        SharedpreferencesUtils.setIsAgreePrivacy(false);
        openGuide();
        tap(dialog(), R.id.rlAgree);
        assertTrue(SharedpreferencesUtils.isAgreePrivacy());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Each locale gets its five pictures plus the shared sixth; the indicator follows the page; rejecting the last
     * page's dialog goes back to page 0; back twice exits.
     */
    @Test
    public void localePicturesIndicatorRejectAndBack() {
        // Both flags are set so no agreement dialog opens over the pager.
        SharedpreferencesUtils.setIsAgreePrivacy(true);
        SharedpreferencesUtils.setIsAgreePermission(true);
        Object[][] sets = {{Locale.TAIWAN, "tw"}, {Locale.CHINA, "ch"}, {Locale.JAPAN, "jp"}, {Locale.ENGLISH, "en"}};
        FunctionGuideActivity guide = null;
        for (Object[] set : sets) {
            MyApplication.setLocale((Locale) set[0]);
            guide = openGuide();
            ViewPager2 pager = guide.findViewById(R.id.vp2);
            @SuppressWarnings("unchecked")
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) pager.getAdapter();
            for (int page = 0; page < 6; page++) {
                // Each page is bound to a fresh holder made from the pager's inner RecyclerView,
                // child 0, so all six are checked without scrolling.
                RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) pager.getChildAt(0), 0);
                adapter.bindViewHolder(holder, page);
                ImageView pic = holder.itemView.findViewById(R.id.ivPic);
                // Pages 0 to 4 expect guide_<code>_1 to _5 and page 5 expects guide_tw_6 in every
                // locale; for example page 2 in Japanese gives guide_jp_3.
                assertEquals(page == 5 ? "guide_tw_6" : "guide_" + set[1] + "_" + (page + 1),
                        guide.getResources().getResourceEntryName(shadowOf(pic.getDrawable()).getCreatedFromResId()));
            }
        }
        // The rest uses the last guide opened, the English one.
        ViewPager2 pager = guide.findViewById(R.id.vp2);
        Object indicator = guide.findViewById(R.id.iView);
        pager.setCurrentItem(3, false);
        assertEquals(3, (int) ReflectionHelpers.getField(indicator, "selectedIndex"));
        // Rejecting the last page's dialog returns pager and indicator to 0 and starts no
        // activity.
        answerLastPage(guide, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, (int) ReflectionHelpers.getField(indicator, "selectedIndex"));
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertBackTwiceExits(guide);
    }

    /** Job 13: the privacy policy screen shows the policy text; its back icon closes it. */
    @Test
    public void privacyPolicyScreenShowsTextAndBackCloses() {
        // setup drives the screen to resumed, so the policy text is laid out and shown.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        TextView msg = policy.findViewById(R.id.tvMsg);
        assertEquals(policy.getString(R.string.privacy_policy_text), msg.getText().toString());
        assertTrue(msg.isShown());
        // The back icon is checked only through isFinishing.
        policy.findViewById(R.id.ivBack).performClick();
        assertTrue(policy.isFinishing());
    }
}

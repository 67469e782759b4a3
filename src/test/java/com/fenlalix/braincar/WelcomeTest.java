package com.fenlalix.braincar;

import static org.junit.Assert.assertSame;

import com.fenlalix.braincar.base.MyApplication;
import com.fenlalix.braincar.view.WelcomeActivity;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 11's locale rule (StartTest follows the start into the guide and the main screen).
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /** The phone's country picks the app's language: TW, CN and JP their own, any other English. */
    @Test
    public void countryPicksTheLocale() {
        Object[][] countries = {{"zh-rTW", Locale.TAIWAN}, {"zh-rCN", Locale.CHINA}, {"ja-rJP", Locale.JAPAN}, {"fr-rFR", Locale.ENGLISH}};
        for (Object[] country : countries) {
            RuntimeEnvironment.setQualifiers((String) country[0]);
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            assertSame(country[1], MyApplication.getLocale());
            assertSame(country[1], welcome.getResources().getConfiguration().locale);
        }
    }
}

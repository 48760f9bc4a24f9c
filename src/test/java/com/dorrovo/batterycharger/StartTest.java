package com.dorrovo.batterycharger;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    @Test
    public void firstRunShowsTermsAndAgreeingLeadsToGetStarted() throws Exception {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        Intent terms = AppTestSupport.following(splash);
        assertEquals(IntroTerms1Activity.class.getName(), terms.getComponent().getClassName());

        IntroTerms1Activity intro = Robolectric.buildActivity(IntroTerms1Activity.class, terms).setup().get();
        intro.findViewById(com.galneren.smartcharger.R.id.tos_agree_button).performClick();
        assertEquals(GetStartedActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Checks the first-run path from splash through both terms screens to GetStarted, and that
 * SplashScreenHandler fires its delayed callback on every start, not only the first. Each screen
 * is built from the intent its predecessor started, as the sign-in tests do, after resetSingletons
 * clears state left by an earlier test.
 */
package com.dorrovo.batterycharger;

import android.content.Intent;
import android.os.Looper;

import com.dorrovo.batterycharger.handler.SplashScreenHandler;
import com.dorrovo.batterycharger.util.SessionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        // On a fresh state the splash screen starts the first terms screen.
        assertEquals(IntroTerms1Activity.class.getName(), terms.getComponent().getClassName());

        IntroTerms1Activity intro = Robolectric.buildActivity(IntroTerms1Activity.class, terms).setup().get();
        intro.findViewById(com.galneren.smartcharger.R.id.tos_agree_button).performClick();
        Intent termsOfUse = shadowOf(intro).getNextStartedActivity();
        assertEquals(IntroTerms2Activity.class.getName(), termsOfUse.getComponent().getClassName());
        // The first agree button alone does not store acceptance of the first-launch terms.
        assertFalse(SessionUtils.getInstance(intro).hasAcceptedFirstLaunchTerms());

        IntroTerms2Activity use = Robolectric.buildActivity(IntroTerms2Activity.class, termsOfUse).setup().get();
        use.findViewById(com.galneren.smartcharger.R.id.tou_agree_button).performClick();
        // Agreeing to the terms of use too leads on to GetStarted.
        assertEquals(GetStartedActivity.class.getName(),
                shadowOf(use).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSplashDelayRunsEachTimeItIsStarted() {
        AtomicInteger fired = new AtomicInteger();
        // The callback only counts firings; startSplash(10) schedules it 10 ms ahead on the main
        // looper.
        SplashScreenHandler splash = new SplashScreenHandler(fired::incrementAndGet);
        splash.startSplash(10);
        // Advancing 10 ms runs the first firing, and a second start plus another 10 ms must fire
        // again, making the count 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        splash.startSplash(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(2, fired.get());
    }
}

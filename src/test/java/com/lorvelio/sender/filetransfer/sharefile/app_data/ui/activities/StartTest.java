/*
 * Starts the splash screen twice under Robolectric: the first start must lead to the welcome
 * guide, whose three pages are clicked through with their next buttons until it starts the main
 * screen and finishes. A second start must then go straight to the main screen. That second
 * outcome depends on what the guide's run left behind, so both halves stay in one test and in this
 * order.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lorvelio.sender.filetransfer.sharefile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.prefs.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static {
        // Set in a static block so the property is in place before any test builds an activity,
        // and only when absent, so a value given from outside is kept.
        if (System.getProperty("stats.report.url") == null) {
            // statistics go to a closed local port
            System.setProperty("stats.report.url", "http://127.0.0.1:9/share");
        }
    }


    @Before
    public void newProcess() {
        // the preferences of an earlier test's application stay cached in this JVM
        PrefsUtil.preferenceCache.clear();
    }

    @Test
    public void firstStartShowsTheGuideAndLaterStartsTheMainScreen() {
        Intent guideIntent = startSplash();
        assertEquals(WelcomGuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        WelcomGuideActivity guide = Robolectric.buildActivity(WelcomGuideActivity.class, guideIntent).setup().get();
        // Each click must move the pager exactly one page, so the check expects 0, 1 and 2 in
        // turn, and the third click leaves the guide.
        for (int page = 0; page < 3; page++) {
            assertEquals(page, guide.viewPager.getCurrentItem());
            shownPage(guide.viewPager).findViewById(R.id.guide_next).performClick();
        }
        assertEquals(TransferMainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        assertEquals(TransferMainActivity.class.getName(), startSplash().getComponent().getClassName());
    }

    private static Intent startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs every main-looper task due within 6000 ms of simulated time, so the splash must
        // finish within that window or the next assertion fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * The first child marked VISIBLE is taken as the page on screen, and a pager with none visible
     * fails the test.
     */
    private static View shownPage(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getVisibility() == View.VISIBLE) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }
}

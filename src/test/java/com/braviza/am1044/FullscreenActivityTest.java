/*
 * Drives the launcher activity under Robolectric. startTheApp resolves the package's launch
 * intent, checks that it names the splash class and builds that activity to the resumed state.
 * Tests then move the main looper's clock forward to check when the system bars hide and show and
 * where the controls sit. They also poll in wall-clock time for the intent that opens the menu,
 * because that wait does not run on the looper.
 */
package com.braviza.am1044;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

    /**
     * This is the exact value the content view must hold while the bars are hidden; assertEquals
     * compares the whole value, so any extra flag set alongside these two fails the test.
     */
    private static final int HIDDEN = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    private ActivityController<FullscreenActivity> controller;
    private FullscreenActivity splash;
    private View content;
    private View controls;

    @Before
    public void startTheApp() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        assertEquals(FullscreenActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible, so any
        // tasks it posts while starting are already queued.
        controller = Robolectric.buildActivity(FullscreenActivity.class, launch).setup();
        splash = controller.get();
        content = splash.findViewById(R.id.fullscreen_content);
        controls = splash.findViewById(R.id.fullscreen_content_controls);
    }

    /**
     * Advances the main looper's clock by millis and runs each task due by then, so delayed hides
     * fire without a real wait.
     */
    private void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void splashHidesTheSystemUiTogglesItOnTapAndOpensTheMenu() throws InterruptedException {
        assertTrue(content.isShown());
        // By 100 ms both bars are expected hidden, and the controls shifted down by their own
        // height, which puts them just off the bottom.
        idleFor(100);
        assertEquals(HIDDEN, content.getSystemUiVisibility());
        assertTrue(controls.getHeight() > 0);
        assertEquals(controls.getHeight(), controls.getTranslationY(), 0f);

        // After a tap, the bars are expected back and the controls at translation 0 within 300 ms;
        // 1500 ms later (1800 ms after the tap) the bars are expected hidden again.
        content.performClick();
        idleFor(300);
        assertEquals(0, content.getSystemUiVisibility());
        assertEquals(0f, controls.getTranslationY(), 0f);

        idleFor(1500);
        assertEquals(HIDDEN, content.getSystemUiVisibility());

        Intent next = awaitNextScreen();
        assertNotNull(next);
        assertEquals(SecondActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** The splash waits on a thread of its own, in real time. */
    private Intent awaitNextScreen() throws InterruptedException {
        Intent next = null;
        // Polls every 50 ms for up to 10 s, idling the looper each time so a posted start can run;
        // if nothing starts in that window the result is null, which the callers assert against.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void aSplashPausedInItsWaitOpensTheMenuOnceOnlyAfterItResumes() throws InterruptedException {
        // Pausing before the wait ends, then sleeping a second past it, checks that nothing starts
        // while paused. After resume, one start is expected, and a further full wait checks that
        // no second start follows.
        controller.pause();
        Thread.sleep(FullscreenActivity.SPLASH_SCREEN_TIME_IN_MILLIS + 1000);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());

        controller.resume();
        assertNotNull(awaitNextScreen());
        Thread.sleep(FullscreenActivity.SPLASH_SCREEN_TIME_IN_MILLIS);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void touchOnTheControlsPutsOffTheHide() {
        idleFor(100);
        content.performClick();
        idleFor(1000);
        // The touch lands 1000 ms after the tap. The bars are still shown at 2000 ms and hidden by
        // 2500 ms, while without the touch they would be hidden by 1800 ms, so the touch pushed
        // the hide back.
        long now = SystemClock.uptimeMillis();
        controls.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idleFor(1000);
        assertEquals(0, content.getSystemUiVisibility());
        idleFor(500);
        assertEquals(HIDDEN, content.getSystemUiVisibility());
    }
}

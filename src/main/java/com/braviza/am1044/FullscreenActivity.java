/*
 * Shows a full-screen splash layout whose system bars and control strip hide themselves, then
 * opens SecondActivity after a fixed wait. onCreate wires a SystemUiHider to the content view. Its
 * visibility callback slides the controls in or out and, when they appear, queues a hide through
 * delayedHide, which also handles touches on the controls and the first hide after creation. Each
 * onResume starts a thread that sleeps SPLASH_SCREEN_TIME_IN_MILLIS and then posts goToNextScreen
 * to handler, so the switch runs on the main thread. onPause cancels that wait.
 */
package com.braviza.am1044;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.braviza.am1044.util.SystemUiHider;

/**
 * A full-screen activity that shows and hides the system UI (i.e. status bar and navigation/system bar) with user interaction.
 */
public class FullscreenActivity extends Activity {

    private static final boolean AUTO_HIDE = true;
    private static final int AUTO_HIDE_DELAY_MILLIS = 1500;
    private static final boolean TOGGLE_ON_CLICK = true;
    /**
     * Both bars are asked for at once, full screen and hidden navigation, combined as bit flags.
     */
    private static final int HIDER_FLAGS =
            SystemUiHider.FLAG_FULLSCREEN | SystemUiHider.FLAG_HIDE_NAVIGATION;

    /**
     * The splash thread sleeps this long, 1500 ms, before it asks to move on.
     */
    protected static final long SPLASH_SCREEN_TIME_IN_MILLIS = 1500;
    private Thread thread;
    private Handler handler;

    private SystemUiHider mSystemUiHider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen);
        final View controlsView = findViewById(R.id.fullscreen_content_controls);
        final View contentView = findViewById(R.id.fullscreen_content);
        controlsView.setOnTouchListener(mDelayHideTouchListener);
        // Created here on the main thread, so the runnable the splash thread posts to it runs on
        // the main thread.
        handler = new Handler();
        mSystemUiHider = SystemUiHider.getInstance(this, contentView, HIDER_FLAGS);
        mSystemUiHider.setup();
        mSystemUiHider
                .setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {
                    int mControlsHeight;
                    int mShortAnimTime;

                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
                    public void onVisibilityChange(boolean visible) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                            // The height is read lazily because a view measures 0 before layout. A
                            // reading of 0 is tried again on the next change.
                            if (mControlsHeight == 0) {
                                mControlsHeight = controlsView.getHeight();
                            }
                            if (mShortAnimTime == 0) {
                                mShortAnimTime = getResources().getInteger(
                                        android.R.integer.config_shortAnimTime);
                            }
                            // Moving the controls down by their own height takes them just off
                            // their place, and 0 brings them back, animated over the system's
                            // short duration.
                            controlsView.animate()
                                    .translationY(visible ? 0 : mControlsHeight)
                                    .setDuration(mShortAnimTime);
                        } else {
                            // Older platforms have no animate(), so the controls are simply shown
                            // or removed from layout.
                            controlsView.setVisibility(visible ? View.VISIBLE : View.GONE);
                        }
                        // Each time the UI appears, a new hide is queued, so the bars never stay
                        // up for good.
                        if (visible && AUTO_HIDE) {
                            delayedHide(AUTO_HIDE_DELAY_MILLIS);
                        }
                    }
                });

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TOGGLE_ON_CLICK) {
                    mSystemUiHider.toggle();
                } else {
                    mSystemUiHider.show();
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first hide comes 100 ms after creation, ahead of any user touch.
        delayedHide(100);
    }

    View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (AUTO_HIDE) {
                delayedHide(AUTO_HIDE_DELAY_MILLIS);
            }
            // Returning false lets the touch go on to the controls' own handling. The touch only
            // pushes the hide back.
            return false;
        }
    };

    Handler mHideHandler = new Handler();
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            mSystemUiHider.hide();
        }
    };

    private void delayedHide(int delayMillis) {
        // Any hide already pending is dropped first, so only the latest request counts. For
        // example, touches at 0 ms and 1000 ms hide the UI at 2500 ms, not at 1500 ms.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }



    @Override
    protected void onResume() {
        super.onResume();
        thread = new Thread(){
            @Override
            public void run() {
                try {
                    // An interrupt from onPause lands in the empty catch and ends the thread
                    // without posting anything.
                    Thread.sleep(SPLASH_SCREEN_TIME_IN_MILLIS);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            goToNextScreen();
                        }
                    });
                }
                catch(InterruptedException ex){
                }
            }
        };

        thread.start();
    }

    /**
     * Stops the wait, and a move already posted, so only the timer of the next resume opens the
     * menu.
     */
    @Override
    protected void onPause() {
        super.onPause();
        thread.interrupt();
        handler.removeCallbacksAndMessages(null);
    }
    protected void goToNextScreen() {
        Intent intent = new Intent(this, SecondActivity.class);
        startActivity(intent);
        // finish() removes the splash, so Back from the next screen does not come back here.
        finish();
    }

}

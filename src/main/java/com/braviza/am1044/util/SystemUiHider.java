package com.braviza.am1044.util;

import android.app.Activity;
import android.view.View;

/**
 * Hides and shows the system UI (status bar and navigation bar) of the anchor view's window, and
 * tells a listener each time it becomes visible or hidden, whether through show(), hide() and
 * toggle() or through the system itself, as when the user swipes the bars back in.
 */
public class SystemUiHider {

    /**
     * Flag bit: hide() hides the status bar.
     */
    public static final int FLAG_FULLSCREEN = 0x2;
    /**
     * Flag bit: hide() hides the navigation bar too.
     */
    public static final int FLAG_HIDE_NAVIGATION = 0x4;

    private final View mAnchorView;
    private final int mHideFlags;
    private OnVisibilityChangeListener mOnVisibilityChangeListener;
    /**
     * Starts true, so a first show() reaches no listener and a first toggle() hides.
     */
    private boolean mVisible = true;

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }

    public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
        return new SystemUiHider(anchorView, flags);
    }

    /**
     * Maps this class's bits to View flags: flags 0x6 give SYSTEM_UI_FLAG_FULLSCREEN |
     * SYSTEM_UI_FLAG_HIDE_NAVIGATION. With flags 0, hide() hides nothing yet still reports hidden.
     */
    private SystemUiHider(View anchorView, int flags) {
        mAnchorView = anchorView;
        int hideFlags = 0;
        if ((flags & FLAG_FULLSCREEN) != 0) {
            hideFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if ((flags & FLAG_HIDE_NAVIGATION) != 0) {
            hideFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        mHideFlags = hideFlags;
    }

    /**
     * Follows the changes that the system makes itself, so the listener hears of those too.
     */
    public void setup() {
        mAnchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Any of the hide bits still set counts as hidden; with mHideFlags 0 every change
                // reads as visible.
                setVisible((visibility & mHideFlags) == 0);
            }
        });
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        mOnVisibilityChangeListener = listener;
    }

    public void show() {
        // 0 clears every system UI flag on the anchor, not only the ones in mHideFlags.
        mAnchorView.setSystemUiVisibility(0);
        setVisible(true);
    }

    public void hide() {
        mAnchorView.setSystemUiVisibility(mHideFlags);
        setVisible(false);
    }

    public void toggle() {
        // Goes by the last recorded state, which includes changes the system reported through
        // setup().
        if (mVisible) {
            hide();
        } else {
            show();
        }
    }

    /**
     * The listener hears only of real changes, so a state reported twice (by a call here and
     * again by the system) reaches it once.
     */
    private void setVisible(boolean visible) {
        if (visible != mVisible) {
            mVisible = visible;
            if (mOnVisibilityChangeListener != null) {
                mOnVisibilityChangeListener.onVisibilityChange(visible);
            }
        }
    }
}

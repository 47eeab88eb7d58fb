/*
 * Adds a swipe switch and jumps to fixed pages on top of DirectionalViewPager, using page numbers
 * that follow LockScreenPagerAdapter's order.
 */
package com.caldano.lockscreentemplate.ui.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.caldano.lockscreentemplate.data.AppPreferences;

public class LockScreenViewPager extends DirectionalViewPager {

	/**
	 * Starts true; when false, touches are neither handled nor intercepted.
	 */
	private boolean swipeEnabled = true;
    private static int mainPage = 1;
    private static int authPage = 2;
    private static int defaultPage = 0;

    public LockScreenViewPager(Context context) {
		super(context);
	}

	public LockScreenViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An IllegalArgumentException from ViewPager's touch handling is printed, and the event is
		// reported as not handled.
		try {
			return this.swipeEnabled ? super.onTouchEvent(event) : false;
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			return this.swipeEnabled ? super.onInterceptTouchEvent(event)
					: false;
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public void goToMainPage() {
		setCurrentItem(mainPage);
	}
	
	public void goToAuthentication() {
        Log.e("lockscreenviewpager", "goToAuthentication:");
        // Re-reads the preference so the target follows the current setting: reversed goes to page
        // 2 (authentication), otherwise to page 0 (info).
        directionReversed = new com.caldano.lockscreentemplate.data.AppPreferences(getContext()).getBoolean(AppPreferences.unlockDirectionKey,false);
        if (directionReversed) {
            // The 1 ms delay runs the smooth scroll on a later pass of the UI thread's queue.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setCurrentItem(authPage, true);
                }
            }, 1);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setCurrentItem(defaultPage, true);
                }
            }, 1);
        }
	}

	public boolean isSwipeEnabled() {
		return swipeEnabled;
	}

}

/*
 * Turns the pager vertical when the stored unlock-direction preference is set. Touch events reach
 * ViewPager with their axes swapped, and a page transformer cancels the sideways slide and moves
 * pages vertically instead. The constructors read the preference once.
 */
package com.caldano.lockscreentemplate.ui.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.logging.core.AppLogger;
import com.caldano.lockscreentemplate.data.AppPreferences;

public class DirectionalViewPager extends ViewPager {

    public DirectionalViewPager(Context context) {
        super(context);
        loadDirectionSetting(context);

    }

    public DirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDirectionSetting(context);

    }

    private void loadDirectionSetting(Context context) {
        directionReversed = new com.caldano.lockscreentemplate.data.AppPreferences(context).getBoolean(AppPreferences.unlockDirectionKey,false);
        AppLogger.log("direction " + directionReversed);
        if (directionReversed) {
            setPageTransformer(true, new SlidePageTransformer());

            setOverScrollMode(OVER_SCROLL_NEVER);

        }
    }

    /**
     * Mutates the event in place, mapping each axis by its fraction of the view size. On a
     * 1080x1920 view, (108, 1536) becomes (864, 192), and a second call gives back (108, 1536).
     */
    private MotionEvent swapTouchAxes(MotionEvent event) {
        final float width = getWidth();
        final float height = getHeight();
        final float swappedX = (event.getY() / height) * width;
        final float swappedY = (event.getX() / width) * height;
        event.setLocation(swappedX, swappedY);

        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (directionReversed) {
            final boolean intercepted = super.onInterceptTouchEvent(swapTouchAxes(event));
            swapTouchAxes(event); // return touch coordinates to original reference frame for any child views
            return intercepted;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (directionReversed) {
            return super.onTouchEvent(swapTouchAxes(event));
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Boxed and public; loadDirectionSetting sets it and LockScreenViewPager.goToAuthentication
     * overwrites it.
     */
    public Boolean directionReversed;

    /**
     * For positions from -1 to 1, a translationX of -width*position undoes ViewPager's sideways
     * offset while translationY moves the page vertically. At 0.5 on a 1080x1920 page these are
     * -540 and 960; pages further out become invisible.
     */
    private class SlidePageTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (position < -1.0f) {
                // This page is way off-screen.
                page.setAlpha(0f);
            } else if (position <= 1.0f) {
                page.setAlpha(1f);
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            } else {
                page.setAlpha(0f);
            }
        }
    }
}

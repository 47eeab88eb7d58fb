/*
 * Defines what the lock overlay's drawing view must accept. The abstract setters receive values
 * that were already measured, and the two update methods make the view read the clock itself.
 */
package com.caldano.lockscreentemplate.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.caldano.lockscreentemplate.callback.LockScreenCallback;
import com.caldano.lockscreentemplate.domain.cell.CellInfo;

/**
 * The view AbstractLockScreenService shows as an overlay and feeds with time, battery and signal.
 * It unlocks through its callback.
 */
public abstract class LockScreenView extends FrameLayout {
    /**
     * May be null: LockScreenView2's one-argument constructor passes null, so a view built that
     * way has no callback to unlock through.
     */
    protected final LockScreenCallback callback;

    public LockScreenView(Context context, LockScreenCallback callback) {
        super(context);
        this.callback = callback;
    }

    /** @param level battery charge from 0 to 1 */
    public abstract void setBatteryLevel(float level, boolean charging);

    /** @param level Wi-Fi level from 0 to 4, or 5 when Wi-Fi is off */
    public abstract void setSignalLevel(int level);

    public abstract void setCellInfo(CellInfo cellInfo);

    public abstract void updateTime();

    public abstract void updateDate();
}

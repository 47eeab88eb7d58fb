// Stand-in for the RMSwitch library's switch view (com.rm.rmswitch.RMSwitch), which is not on
// Maven Central. Only the members the app calls: a tappable on/off switch drawn as a track and
// a thumb, with listeners told about taps.
package com.rm.rmswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RMSwitch extends View {
    private static final int TRACK_ON = 0xFF4CD964;
    private static final int TRACK_OFF = 0xFFBDBDBD;
    private static final int THUMB = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final List<a> listeners = new ArrayList<>();
    private boolean checked;

    public RMSwitch(Context context) {
        this(context, null);
    }

    public RMSwitch(Context context, AttributeSet attrs) {
        // Custom XML attributes are not read, so colours and initial state are fixed, unlike the
        // real switch, which styles itself from them.
        super(context, attrs);
        setClickable(true);
    }

    /**
     * Sets the state without telling the listeners; only a tap does that.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Registers a listener told after each tap.
     */
    public void a(a listener) {
        listeners.add(listener);
    }

    /**
     * A tap toggles the switch, then tells each listener the new state.
     */
    @Override
    public boolean performClick() {
        setChecked(!checked);
        for (a listener : new ArrayList<>(listeners)) {
            listener.a(this, checked);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (48 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (28 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float radius = track.height() / 2;
        paint.setColor(checked ? TRACK_ON : TRACK_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);
        // The thumb sits at the right end when on, at the left end when off.
        float centerX = checked ? track.right - radius : track.left + radius;
        paint.setColor(THUMB);
        canvas.drawCircle(centerX, track.centerY(), radius * 0.8f, paint);
    }

    /**
     * Told after a tap has changed the switch.
     */
    public interface a {
        void a(RMSwitch rmSwitch, boolean checked);
    }
}

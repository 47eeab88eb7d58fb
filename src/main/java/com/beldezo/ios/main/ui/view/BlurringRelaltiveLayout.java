/*
 * Fakes a frosted-glass card. On each draw it renders the blurred view into a small bitmap,
 * shifted so only the area under the card lands in it, then stretches that bitmap over the card
 * with bitmap filtering before drawing its children. The rounded-corner setting is read once when
 * the card is built.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import com.caldano.lockscreentemplate.data.AppPreferences;

/**
 * A card that draws, behind its content, a blurred copy of the part of the given view (the
 * wallpaper) it covers. Its corners are rounded when that setting is on.
 */
public class BlurringRelaltiveLayout extends RelativeLayout {
    /** The covered part is drawn at this fraction of its size and scaled back up, which blurs it. */
    private static final float SCALE = 1 / 8f;
    /**
     * Filtering smooths the small bitmap as it is stretched, which is where the blur comes from.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Both arrays are reused on every draw to avoid allocating during onDraw.
     */
    private final int[] location = new int[2];
    private final int[] blurredLocation = new int[2];
    private View blurredView;
    /** Reused between draws while the card keeps its size. */
    private Bitmap bitmap;

    public BlurringRelaltiveLayout(Context context) {
        this(context, null);
    }

    public BlurringRelaltiveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, and the blur is drawn there.
        setWillNotDraw(false);
        if (AppPreferences.isRoundedCorners(context)) {
            // The radius is 12 dp. For example, at density 3 it is 36 px.
            final float radius = 12 * getResources().getDisplayMetrics().density;
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            // Without clipping, the outline would shape only the shadow, not the drawn content.
            setClipToOutline(true);
        }
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
        // A redraw is requested so the new source appears right away.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The size is rounded up so a small card still gets at least one pixel. For example, a
        // 1080×300 card gives a 135×38 bitmap, because 300/8 = 37.5 rounds up to 38.
        int width = (int) Math.ceil(getWidth() * SCALE);
        int height = (int) Math.ceil(getHeight() * SCALE);
        // Nothing is blurred until a source is set and both the source and the card have been laid
        // out.
        if (blurredView != null && blurredView.getWidth() > 0 && width > 0 && height > 0) {
            getLocationOnScreen(location);
            blurredView.getLocationOnScreen(blurredLocation);
            if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
                // A new bitmap is made only when the size changes. Otherwise the old one is
                // cleared, so the last frame does not show through.
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } else {
                bitmap.eraseColor(Color.TRANSPARENT);
            }
            Canvas blurCanvas = new Canvas(bitmap);
            // The canvas is scaled before it is translated, so the offset below is in full-size
            // screen pixels. For example, a card at y=600 over a wallpaper at y=0 shifts the
            // wallpaper up by 600.
            blurCanvas.scale(SCALE, SCALE);
            blurCanvas.translate(blurredLocation[0] - location[0], blurredLocation[1] - location[1]);
            blurredView.draw(blurCanvas);
            // The small bitmap is stretched over the card's full size.
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        }
        // Children and the card's own content are drawn over the blur.
        super.onDraw(canvas);
    }
}

// Stand-in for uCrop's request builder (com.yalantis.ucrop.UCrop, here under its shipped name
// com.yalantis.ucrop.b), which is not on Maven Central. It collects the crop request in an
// Intent and starts UCropActivity with it.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class b {
    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";

    private final Bundle extras = new Bundle();

    private b(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    /**
     * Starts a request cropping the image at source into destination.
     */
    public static b a(Uri source, Uri destination) {
        return new b(source, destination);
    }

    /**
     * Aspect ratio of the crop, as x:y.
     */
    public b a(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    /**
     * Largest size of the result; a bigger crop is scaled down to fit.
     */
    public b a(int maxWidth, int maxHeight) {
        extras.putInt(EXTRA_MAX_SIZE_X, maxWidth);
        extras.putInt(EXTRA_MAX_SIZE_Y, maxHeight);
        return this;
    }

    public b a(a options) {
        extras.putAll(options.extras);
        return this;
    }

    /**
     * Starts UCropActivity for a result with the given request code.
     */
    public void a(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, UCropActivity.class);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The cropped image's Uri from UCropActivity's result, or null if it has none.
     */
    public static Uri a(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /**
     * Colours of the crop screen (UCrop.Options).
     */
    public static class a {
        static final String EXTRA_TOOLBAR_COLOR = "com.yalantis.ucrop.ToolbarColor";
        static final String EXTRA_STATUS_BAR_COLOR = "com.yalantis.ucrop.StatusBarColor";
        static final String EXTRA_ACTIVE_WIDGET_COLOR = "com.yalantis.ucrop.UcropColorWidgetActive";

        private final Bundle extras = new Bundle();

        public void a(int toolbarColor) {
            extras.putInt(EXTRA_TOOLBAR_COLOR, toolbarColor);
        }

        public void b(int statusBarColor) {
            extras.putInt(EXTRA_STATUS_BAR_COLOR, statusBarColor);
        }

        public void c(int activeWidgetColor) {
            extras.putInt(EXTRA_ACTIVE_WIDGET_COLOR, activeWidgetColor);
        }
    }
}

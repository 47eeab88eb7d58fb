/*
 * Checks one runtime permission at a time and reports the outcome of a system permission request
 * to a callback. Build an instance with Builder, call requestPermission, and forward the host's
 * onRequestPermissionsResult here so that the stored type can be passed back to the callback.
 */
package com.beldezo.ios.main.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionRequester {

    /**
     * Used both for the permission check and, cast to Activity, to start the request.
     */
    private final Context context;
    private final PermissionCallback callback;
    /**
     * Holds only the type from the latest requestPermission call, so overlapping requests all
     * report the last type.
     */
    PermissionType pendingCallback;

    public static class Builder {
        private final Context context;
        private PermissionCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCallback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        public PermissionRequester build() {
            return new PermissionRequester(this);
        }
    }

    private PermissionRequester(Builder builder) {
        this.context = builder.context;
        this.callback = builder.callback;
    }

    /**
     * Returns true at once if the permission is already held. Otherwise it opens the system dialog
     * and returns false, and the outcome arrives later through onRequestPermissionsResult.
     */
    public boolean requestPermission(String permission, PermissionType type) {
        // Set before the check so that a later result can name the type.
        pendingCallback = type;

        int permissionCheck = ContextCompat.checkSelfPermission(context, permission);

        String[] names = {permission};

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The context has to be an Activity for this cast, and 144 has to match the code
            // tested in onRequestPermissionsResult.
            ActivityCompat.requestPermissions((Activity) context, names, 144);
            return false;
        } else {
            return true;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results carrying any other request code are ignored.
        if (requestCode == 144) {
            if (allGranted(grantResults)) {
                callback.onPermissionGranted(permissions, pendingCallback);
            } else {
                callback.onPermissionDenied(permissions, pendingCallback);
            }
        }
    }

    /**
     * {GRANTED, DENIED} gives false, and so does an empty array, as delivered when the request is
     * interrupted.
     */
    private boolean allGranted(int[] grantResults) {
        if (grantResults.length < 1) return false;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) return false;
        }
        return true;
    }

    public interface PermissionCallback {
        void onPermissionGranted(String[] names, PermissionType type);

        void onPermissionDenied(String[] names, PermissionType type);
    }
}

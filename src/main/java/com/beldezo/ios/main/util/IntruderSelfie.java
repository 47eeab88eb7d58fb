package com.beldezo.ios.main.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The intruder selfie: with the setting on and the camera permission held, a wrong PIN on the
 * lock screen takes one picture with the front camera and keeps it in the app's files, where
 * IntruderSelfieSettings shows it. Each picture replaces the one before.
 */
public class IntruderSelfie {
    /** In the default shared preferences. */
    public static final String KEY_INTRUDER_SELFIE = "intruder_selfie";
    private static final String PHOTO_FILE = "intruder_selfie.jpg";

    public static boolean isEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_INTRUDER_SELFIE, false);
    }

    public static File getPhoto(Context context) {
        return new File(context.getFilesDir(), PHOTO_FILE);
    }

    /**
     * Takes nothing with the setting off, without the permission or without a front camera.
     */
    public static void takeIfEnabled(Context context) {
        if (!isEnabled(context) || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                take(context, id);
                return;
            }
        }
    }

    private static void take(final Context context, int cameraId) {
        try {
            Camera camera = Camera.open(cameraId);
            // A preview must run for a picture; it goes to a texture nobody shows.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] jpeg, Camera camera) {
                    camera.release();
                    try {
                        FileOutputStream out = new FileOutputStream(getPhoto(context));
                        out.write(jpeg);
                        out.close();
                    } catch (IOException e) {
                        Log.e("IntruderSelfie", "cannot save the picture", e);
                    }
                }
            });
        } catch (IOException | RuntimeException e) {
            Log.e("IntruderSelfie", "cannot take a picture", e);
        }
    }
}

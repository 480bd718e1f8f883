package com.bramerel.frame.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Each check returns whether the permission is held and, where it is not, asks for it. The
 * answer reaches the activity's onRequestPermissionsResult with the request code: 200 writing
 * storage, 201 reading storage, 202 the camera.
 */
public class PermissionHelper {

    public static boolean checkPermission(Activity activity, boolean camera) {
        if (camera)
            return check(activity, Manifest.permission.CAMERA, 202);
        return check(activity, Manifest.permission.READ_EXTERNAL_STORAGE, 201);
    }

    public static boolean hasWritePermission(Activity activity) {
        return check(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 200);
    }

    private static boolean check(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
            return true;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}

/*
 * Reports whether any of the given permissions is currently denied to the app.
 */
package com.jalsarex.music.ui.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限检查
 */
public class PermissionChecker {

    private final Context context;

    public PermissionChecker(Context context) {
        // Keeps the application context, so a checker never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    /** 是否缺少其中任一权限 */
    public boolean hasMissingPermission(String... permissions) {
        // Stops at the first denied permission; an empty list returns false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Requests permissions for a calling screen without showing a UI of its own. startForResult passes
 * the permission names in an extra. onCreate finishes at once with PERMISSIONS_GRANTED when none
 * is missing and otherwise asks the system. onRequestPermissionsResult finishes with
 * PERMISSIONS_GRANTED only when every answer is a grant.
 */
package com.jalsarex.music.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * 权限申请页：缺少的权限交给系统申请，全部允许返回 PERMISSIONS_GRANTED，否则返回 PERMISSIONS_DENIED
 */
public class PermissionsActivity extends Activity {

    /** 权限全部允许 */
    public static final int PERMISSIONS_GRANTED = 0;
    /** 权限被拒绝 */
    public static final int PERMISSIONS_DENIED = 1;

    /**
     * Internal code for requestPermissions, separate from the caller's requestCode.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "com.jalsarex.music.permission.extra_permission";

    private PermissionChecker checker;

    /** 打开权限申请页，结果在 onActivityResult 的 requestCode 下返回 */
    public static void startForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checker = new PermissionChecker(this);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // Asks again for the whole list, including permissions already granted, not just the
        // missing ones.
        if (checker.hasMissingPermission(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        } else {
            finishWith(PERMISSIONS_GRANTED);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any other request code, or any denied entry, ends with PERMISSIONS_DENIED.
        if (requestCode == PERMISSION_REQUEST_CODE && allGranted(grantResults)) {
            finishWith(PERMISSIONS_GRANTED);
        } else {
            finishWith(PERMISSIONS_DENIED);
        }
    }

    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void finishWith(int resultCode) {
        // The caller's onActivityResult receives these constants as resultCode, so it should
        // compare against them and not against RESULT_OK.
        setResult(resultCode);
        finish();
    }
}

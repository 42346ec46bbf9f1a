/*
 * Checks the server for a newer app version and offers the download. checkAppUpdate sends an
 * asynchronous GET for the latest version from the current activity. Its callback compares the
 * returned versionName with the installed one through compareVersion. A newer version opens
 * showUpdateDialog, whose confirm button opens the download URL in a viewer. The toasts for a
 * failed check or for being up to date appear only when the user started the check.
 */
package com.jalsarex.music.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.application.AppConstants;
import com.jalsarex.music.application.AppManager;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 版本更新：向服务端取最新版本，比当前版本新时询问是否下载
 */
public class UpdateManager {

    /**
     * Created lazily on the first getInstance and then kept in this static field.
     */
    private static UpdateManager instance;

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * 在当前界面上检查更新；showLatest 为 true（用户主动检查）时，已是最新版本也给出提示。
     * 应答 data 中取 versionName、downloadUrl 与 description。
     */
    public void checkAppUpdate(final boolean showLatest) {
        // Without a current activity there is nowhere to show a dialog, so the check is skipped.
        final Activity activity = AppManager.getInstance().currentActivity();
        if (activity == null) {
            return;
        }
        SortedMap<String, String> params = new TreeMap<String, String>();
        // The empty key holds the request path, the same convention Utils.buildParam reads when it
        // builds a URL.
        params.put("", AppConstants.APP_VERSION_LATEST_PATH);
        ApiTask<SortedMap<String, String>, JSONObject> task = new ApiTask<SortedMap<String, String>, JSONObject>(activity) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // The answer can arrive after the user has left the screen; the toast and dialog
                // are skipped for a finishing activity.
                if (activity.isFinishing()) {
                    return;
                }
                // A null result and a result without data are treated alike, as a failed check.
                JSONObject data = result == null ? null : result.getJSONObject(AppConstants.DATA_KEY);
                if (data == null) {
                    if (showLatest) {
                        Utils.showToast("检查更新失败，请稍后重试", activity);
                    }
                    return;
                }
                String latest = data.getString("versionName");
                // Utils.getVersion returns an empty string when the package lookup fails, which
                // compareVersion reads as 0, so any server version above 0 then counts as newer.
                if (latest != null && compareVersion(latest, Utils.getVersion(activity)) > 0) {
                    showUpdateDialog(activity, latest, data.getString("description"), data.getString("downloadUrl"));
                } else if (showLatest) {
                    Utils.showToast("已是最新版本", activity);
                }
            }
        };
        // Only a user-started check asks the task to show progress.
        task.setShowProgress(showLatest);
        task.setHttpMethod(AppConstants.HTTP_GET);
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
    }

    private void showUpdateDialog(final Activity activity, String version, String description, final String downloadUrl) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + version)
                .setMessage(description == null ? "" : description)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no download URL, the confirm button just closes the dialog.
                        if (!Utils.isEmpty(downloadUrl)) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    /**
     * 按点分的各段数字比较版本号，如 "2.10.1" 比 "2.9" 新
     */
    static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing segments count as 0, so "1.0" and "1" compare equal; segments compare as
            // numbers, so for "2.10.1" against "2.9" the second segment gives 10 > 9 and the
            // result is 1.
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String part) {
        // Non-digits are dropped, so "3-beta" counts as 3 and a segment with no digits counts as
        // 0.
        String digits = part.replaceAll("[^0-9]", "");
        return digits.length() == 0 ? 0 : Integer.parseInt(digits);
    }
}

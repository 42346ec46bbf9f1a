/*
 * Downloads one image on a background thread into an app-named folder under the public Pictures
 * directory, then reports the result on the UI thread. doInBackground returns the saved File or
 * null, and onPostExecute branches on that value alone, so null is the only failure signal passed
 * between the two steps.
 */
package com.jalsarex.music.utils.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.jalsarex.music.application.AppConstants;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.FileUtil;

import java.io.File;

/**
 * 把图片下载保存到系统相册目录，完成后提示保存位置
 */
public class DownImageTask extends AsyncTask<String, Void, File> {

    private final Context context;
    private final String imageUrl;

    public DownImageTask(Context context, String imageUrl) {
        this.context = context;
        this.imageUrl = imageUrl;
    }

    @Override
    protected File doInBackground(String... urls) {
        // A URL passed to execute() takes precedence; execute() with no arguments falls back to
        // the constructor's imageUrl.
        String url = urls.length > 0 ? urls[0] : imageUrl;
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                AppConstants.APP_NAME);
        // The name is Utils.md5 of the URL plus ".jpg", whatever the image's real format.
        File file = new File(dir, Utils.md5(url) + ".jpg");
        // A false result from FileUtil.download becomes null, which onPostExecute reports as a
        // failure.
        return FileUtil.download(url, file, -1) ? file : null;
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null) {
            // 通知媒体库，图片随即出现在相册中
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            Utils.showToast("图片已保存到" + file.getParent(), context);
        } else {
            Utils.showToast("图片保存失败", context);
        }
    }
}

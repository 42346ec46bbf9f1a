/*
 * Hands out new .jpg files in the app's image folder on external storage, creating the folder when
 * it is missing; each name is a prefix plus the current time in milliseconds.
 */
package com.jalsarex.music.ui.camera;

import android.os.Environment;

import com.jalsarex.music.application.AppConstants;

import java.io.File;

/**
 * 拍照和裁剪图片的存放文件：每次调用给出一个以当前时间命名的新文件。
 */
public class ImageFileHelper {

    private static final String IMAGE_DIR = Environment.getExternalStorageDirectory() + "/"
            + AppConstants.APP_PACKAGE + "/image/";

    /**
     * 相机拍照的输出文件
     */
    public File createCaptureFile() {
        return createImageFile("IMG_");
    }

    /**
     * 裁剪结果的输出文件
     */
    public File createCropFile() {
        return createImageFile("CROP_");
    }

    private File createImageFile(String prefix) {
        File dir = new File(IMAGE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Only the path is built here and the file itself is not created; names are distinct per
        // prefix and millisecond, e.g. IMG_ followed by the current millis.
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }
}

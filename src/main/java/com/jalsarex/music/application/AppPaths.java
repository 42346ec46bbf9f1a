/*
 * Computes the app's storage root once, when the class loads, as the external storage path plus
 * AppConstants.APP_NAME and a trailing slash.
 */
package com.jalsarex.music.application;

import android.os.Environment;

/**
 * 应用文件路径
 */
public class AppPaths {

    /**
     * 应用在外部存储上的根目录，以 "/" 结尾，后接子目录名（images、lyric、crash……）
     */
    public static final String ROOT_PATH = getExternalDir() + "/" + AppConstants.APP_NAME + "/";

    /** 外部存储根目录 */
    public static String getExternalDir() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}

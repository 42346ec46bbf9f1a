/*
 * Downloads a lyric file on a new background thread and hands the outcome back to the UI thread
 * through the lyric view's post. There the view loads the file, and the button icon shows whether
 * lyrics are available.
 */
package com.jalsarex.music.utils;

import android.widget.ImageButton;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.ui.LrcView;
import com.jalsarex.music.utils.images.FileUtil;

import java.io.File;

/**
 * 歌词下载
 */
public final class LyricUtil {

    private LyricUtil() {
    }

    /**
     * 在后台把歌词下载到 lyricFile，成功后由歌词视图载入；失败时歌词按钮显示为无歌词
     */
    public static void downloadLyric(final ImageButton lyricButton, final LrcView lyricView,
                                     final String url, final File lyricFile) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread because the download blocks; the views are touched only
                // inside the posted runnable.
                final boolean ok = FileUtil.download(url, lyricFile, -1);
                lyricView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            lyricView.loadLyrics(lyricFile, "utf-8");
                            lyricButton.setImageResource(R.drawable.icon_lyrics_black);
                        } else {
                            lyricButton.setImageResource(R.drawable.icon_lyrics_gray);
                        }
                    }
                });
            }
        }).start();
    }
}

package com.jalsarex.music.utils;

import android.widget.ImageButton;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.ui.LrcView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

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
                final boolean ok = download(url, lyricFile);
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

    private static boolean download(String url, File lyricFile) {
        File temp = new File(lyricFile.getPath() + ".tmp");
        Response response = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            lyricFile.getParentFile().mkdirs();
            response = OkHttpManager.getClient().newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                return false;
            }
            in = response.body().byteStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            out = null;
            return temp.renameTo(lyricFile);
        } catch (IOException e) {
            MyLog.d("LyricUtil", url + ": " + e);
            return false;
        } catch (IllegalArgumentException e) {
            MyLog.d("LyricUtil", url + ": " + e);
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response != null) {
                response.close();
            }
            temp.delete();
        }
    }
}

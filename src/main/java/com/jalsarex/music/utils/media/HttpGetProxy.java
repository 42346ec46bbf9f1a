package com.jalsarex.music.utils.media;

import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 播放缓冲：在后台把音频从真实地址下载到缓冲目录（文件名由调用方给出），播放器下次可直接
 * 播放本地文件。目录中最多保留 maximum 个文件，多出的按最早修改先删。
 */
public class HttpGetProxy {

    private static final String TAG = "HttpGetProxy";

    private final File bufferDir;
    private final int prebufferSize;
    private final int maximum;

    /**
     * @param bufferDir     缓冲目录
     * @param prebufferSize 只预下载开头部分时下载的字节数
     * @param maximum       目录中最多保留的缓冲文件数
     */
    public HttpGetProxy(String bufferDir, int prebufferSize, int maximum) {
        this.bufferDir = new File(bufferDir);
        this.prebufferSize = prebufferSize;
        this.maximum = maximum;
    }

    /**
     * 开始下载；isDownloadWholeFile 为 false 时只下载开头 prebufferSize 字节。
     * 下载完整后才以 id 为名出现在缓冲目录中。
     */
    public void startDownload(final String id, final String url, final boolean isDownloadWholeFile) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(id, url, isDownloadWholeFile);
            }
        }).start();
    }

    private void download(String id, String url, boolean wholeFile) {
        bufferDir.mkdirs();
        File target = new File(bufferDir, id);
        File temp = new File(bufferDir, id + ".download");
        Response response = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            response = OkHttpManager.getClient().newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                return;
            }
            in = response.body().byteStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            long total = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                total += len;
                if (!wholeFile && total >= prebufferSize) {
                    break;
                }
            }
            out.close();
            out = null;
            if (temp.renameTo(target)) {
                trim();
            }
        } catch (IOException e) {
            MyLog.d(TAG, url + ": " + e);
        } catch (IllegalArgumentException e) {
            MyLog.d(TAG, url + ": " + e);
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

    private void trim() {
        File[] files = bufferDir.listFiles();
        if (files == null || files.length <= maximum) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.lastModified() < b.lastModified() ? -1 : (a.lastModified() == b.lastModified() ? 0 : 1);
            }
        });
        for (int i = 0; i < files.length - maximum; i++) {
            files[i].delete();
        }
    }
}

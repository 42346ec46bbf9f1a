/*
 * Pre-buffers audio on a new thread per request, writing it into the buffer directory through
 * FileUtil.download. After each successful download the directory is trimmed to the configured
 * file count, oldest modification first.
 */
package com.jalsarex.music.utils.media;

import com.jalsarex.music.utils.images.FileUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 播放缓冲：在后台把音频从真实地址下载到缓冲目录（文件名由调用方给出），播放器下次可直接
 * 播放本地文件。目录中最多保留 maximum 个文件，多出的按最早修改先删。
 */
public class HttpGetProxy {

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
        // Every call starts its own thread, and calls with the same id are not merged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(id, url, isDownloadWholeFile);
            }
        }).start();
    }

    private void download(String id, String url, boolean wholeFile) {
        // A negative prebufferSize downloads the whole file even when a prefix was asked for,
        // since FileUtil.download caps only when the limit is at least 0.
        if (FileUtil.download(url, new File(bufferDir, id), wholeFile ? -1 : prebufferSize)) {
            // Trimming runs only after a successful download; failed attempts leave the directory
            // unchanged.
            trim();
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
        // After sorting oldest first, the first length - maximum files are deleted. For example, 7
        // files with maximum 5 removes the 2 oldest.
        for (int i = 0; i < files.length - maximum; i++) {
            files[i].delete();
        }
    }
}

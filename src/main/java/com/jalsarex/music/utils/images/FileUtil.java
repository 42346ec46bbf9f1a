/*
 * Helpers for a single cache directory: resolving files, saving bitmaps, measuring and clearing
 * the contents recursively, plus static size formatting and a download to a temporary file that is
 * renamed into place on success.
 */
package com.jalsarex.music.utils.images;

import android.graphics.Bitmap;

import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 一个缓存目录：取文件、存图片、统计大小和清空
 */
public class FileUtil {

    private final File dir;

    public FileUtil(String dirPath) {
        this.dir = new File(dirPath);
    }

    /**
     * 目录下的文件（目录不存在时先建立）
     */
    public File getFile(String fileName) {
        // The result of mkdirs is ignored; if the directory cannot be made, the failure surfaces
        // when the returned file is written.
        dir.mkdirs();
        return new File(dir, fileName);
    }

    /**
     * 图片以 JPEG 存为目录下的文件
     */
    public void saveFile(String fileName, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getFile(fileName));
            // The output is always JPEG at quality 100, whatever extension fileName has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 目录下全部文件的字节数
     */
    public long getSize() {
        // A missing directory counts as 0, because it is not a file and listFiles returns null.
        return sizeOf(dir);
    }

    /**
     * 删除目录下的全部内容，目录本身保留
     */
    public void clean() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    /**
     * 字节数显示为 B、KB、MB 或 GB，如 1536 得到 "1.50KB"
     */
    public static String parseSize(long size) {
        // The pattern uses the default locale's symbols, so the decimal separator can differ
        // between devices.
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 1024) {
            // Values under 1024 get no decimals, for example 1023 gives "1023B", while 5242880
            // gives "5.00MB".
            return size + "B";
        } else if (size < 1024L * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * 把 url 的内容下载到 file（先写临时文件，写完才改名为 file）；limit >= 0 时只下载开头 limit 字节。成功返回 true
     */
    public static boolean download(String url, File file, long limit) {
        File temp = new File(file.getPath() + ".tmp");
        Response response = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            response = OkHttpManager.getClient().newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                return false;
            }
            in = response.body().byteStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            long total = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                total += len;
                // The check runs after a whole chunk is written, so the file can pass limit by up
                // to one read. For example, with limit 10000 and two full 8192-byte reads, 16384
                // bytes are kept. A negative limit reads to the end.
                if (limit >= 0 && total >= limit) {
                    break;
                }
            }
            // The stream is closed before the rename so all bytes are on disk, and it is nulled so
            // the finally block does not close it again.
            out.close();
            out = null;
            return temp.renameTo(file);
        } catch (IOException e) {
            MyLog.d("FileUtil", url + ": " + e);
            return false;
        } catch (IllegalArgumentException e) {
            MyLog.d("FileUtil", url + ": " + e);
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
            // After a successful rename the temp file no longer exists; on any failure this
            // removes the partial download, so file never holds a half-written copy.
            temp.delete();
        }
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Children go first because File.delete fails on a directory that still has entries.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }
}

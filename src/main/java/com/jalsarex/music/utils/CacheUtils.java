/*
 * Keeps lines of JSON text in one cache-directory file per key, which readJson returns as a list.
 * The file name is derived from the key by Utils.md5, so the same key always reaches the same
 * file. writeJson flattens each entry to a single line, either appended to the file or replacing
 * it. readJson splits the file back on those line breaks.
 */
package com.jalsarex.music.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * 接口应答的本地缓存：每个键一个文件，每条 JSON 一行，放在应用缓存目录下（JalsarexApplication.clearJsonCache 清空）
 */
public final class CacheUtils {

    private static final String PREFIX = "json_";

    private CacheUtils() {
    }

    /**
     * 读出该键下保存的各条 JSON，没有时为空列表
     */
    public static List<String> readJson(Context context, String key) {
        List<String> entries = new ArrayList<String>();
        File file = getFile(context, key);
        // A key that was never written gives an empty list, not null.
        if (!file.exists()) {
            return entries;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped, so an empty JSON string that was written never comes
                // back as an entry.
                if (line.length() > 0) {
                    entries.add(line);
                }
            }
        } catch (IOException e) {
            // On a read error, the lines read so far are still returned.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return entries;
    }

    /**
     * 保存一条 JSON：append 为 true 时追加在该键已有内容之后，否则替换
     */
    public static void writeJson(Context context, String json, String key, boolean append) {
        File file = getFile(context, key);
        Writer writer = null;
        try {
            // With append false, the stream truncates the file, so the key keeps only this entry.
            writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
            // Line breaks inside the JSON become spaces, so the entry stays on one line and
            // readJson returns it whole.
            writer.write(json.replace("\n", " ").replace("\r", " "));
            writer.write("\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static File getFile(Context context, String key) {
        return new File(context.getCacheDir(), PREFIX + Utils.md5(key));
    }
}

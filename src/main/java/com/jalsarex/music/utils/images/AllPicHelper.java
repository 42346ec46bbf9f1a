/*
 * Lazily created singleton that queries MediaStore for every external image and groups the file
 * paths into ImageBucket objects by bucket id. The last result is kept and returned again unless a
 * refresh is asked for; init must supply a ContentResolver before the first query.
 */
package com.jalsarex.music.utils.images;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从系统媒体库读出全部图片，按相册目录分组
 */
public class AllPicHelper {

    private static AllPicHelper instance;

    private ContentResolver contentResolver;
    private List<ImageBucket> buckets;

    private AllPicHelper() {
    }

    public static AllPicHelper getHelper() {
        if (instance == null) {
            instance = new AllPicHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // Without this call contentResolver stays null and the query below throws
        // NullPointerException.
        contentResolver = context.getContentResolver();
    }

    /**
     * 各相册目录及其图片；refresh 为 false 时沿用上次读出的结果
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (buckets != null && !refresh) {
            return buckets;
        }
        Map<String, ImageBucket> byBucket = new LinkedHashMap<String, ImageBucket>();
        // Sorting newest first makes each bucket's list newest first. Because LinkedHashMap keeps
        // first-insertion order, buckets are also ordered by their newest image.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor produces an empty list, and that empty list is cached like any other
        // result.
        if (cursor != null) {
            try {
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                while (cursor.moveToNext()) {
                    String bucketId = cursor.getString(bucketColumn);
                    // LinkedHashMap accepts a null key, so images with no bucket id are grouped
                    // together in one bucket.
                    ImageBucket bucket = byBucket.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        byBucket.put(bucketId, bucket);
                    }
                    ImageItem item = new ImageItem();
                    item.imagePath = cursor.getString(dataColumn);
                    bucket.imageList.add(item);
                }
            } finally {
                cursor.close();
            }
        }
        buckets = new ArrayList<ImageBucket>(byBucket.values());
        return buckets;
    }
}

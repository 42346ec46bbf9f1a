/*
 * Shows a horizontal strip of image paths to post, ending with the add-image placeholder.
 * openAlbum launches the picture picker with request code 1. onActivityResult rebuilds the strip
 * either from the shared Bimp.tempSelectBitmap selection (code 1) or from the list returned under
 * "images" (code 3). Each rebuild makes a new DynamicImageAdapter and passes the list size to the
 * scroll view, whose item count must match the adapter.
 */
package com.jalsarex.music.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalsarex.music.adapter.DynamicImageAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.utils.images.Bimp;
import com.jalsarex.music.utils.images.ImageItem;
import com.jalsarex.music.widget.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布动态：待发布图片的横向列表，最后一项为添加图片
 */
public class DynamicReleaseActivity extends BaseActivity implements View.OnClickListener {

    /** 已选图片路径，最后一项为添加按钮的占位 "1"（DynamicPictureActivity 据此去掉它） */
    public List<String> imagePaths;
    public MyHorizontalScrollView imageListView;

    @Override
    public int getLayoutId() {
        return R.layout.fact_dynamic_release;
    }

    @Override
    public void initView(View view) {
        ImageButton backButton = (ImageButton) view.findViewById(R.id.search_btn);
        backButton.setOnClickListener(this);
        ((Button) view.findViewById(R.id.app_name)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.user_name)).setText("发布动态");
        imageListView = (MyHorizontalScrollView) view.findViewById(R.id.dynamic_img_list);
        // The list starts with only the placeholder, so a fresh screen shows exactly one item.
        imagePaths = new ArrayList<String>();
        imagePaths.add("1");
        imageListView.setAdapter(new DynamicImageAdapter(this, imagePaths));
        // The item count is set separately from the adapter, so it is repeated after every
        // setAdapter to keep the two equal.
        imageListView.setItemCount(imagePaths.size());
    }

    /**
     * 打开相册选择图片
     */
    public void openAlbum() {
        Intent intent = new Intent(this, DynamicGetAllPicture.class);
        // The flag is put as a String extra, so a reader using getBooleanExtra would not see it.
        intent.putExtra("isFolder", "false");
        startActivityForResult(intent, 1);
    }

    /** 相册选图（1）或查看删图（3）后，按结果重建图片列表，末尾仍为添加按钮 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && (requestCode == 1 || requestCode == 3)) {
            // Clearing first makes the result replace the old selection rather than append to it.
            imagePaths.clear();
            if (requestCode == 3) {
                imagePaths.addAll((List<String>) data.getSerializableExtra("images"));
            } else {
                for (ImageItem item : Bimp.tempSelectBitmap) {
                    imagePaths.add(item.imagePath);
                }
            }
            // Adding the placeholder last keeps it at the end: three chosen images give a list of
            // four.
            imagePaths.add("1");
            imageListView.setAdapter(new DynamicImageAdapter(this, imagePaths));
            imageListView.setItemCount(imagePaths.size());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_btn) {
            finish();
        }
    }
}

/*
 * Lets the user pick up to nine images from the device in a grid, taken either from all albums or
 * from one folder. initView chooses the source, links the screen's selection to the shared
 * Bimp.tempSelectBitmap list and starts a thread whose only job is to post a message. The handler
 * then builds the grid adapter on the UI thread and attaches the check listener. Checking and
 * unchecking edit the shared list and refresh the "确定 n/9" button. The confirm button returns
 * RESULT_OK to the caller, and the search button returns RESULT_CANCELED.
 */
package com.jalsarex.music.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalsarex.music.adapter.ImageGridAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.utils.images.AllPicHelper;
import com.jalsarex.music.utils.images.Bimp;
import com.jalsarex.music.utils.images.ImageBucket;
import com.jalsarex.music.utils.images.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class DynamicGetAllPicture extends BaseActivity implements View.OnClickListener {

    private Button titleBtn;
    private ImageButton searchBtn;
    private TextView titleText;
    private Button playerBtn;
    private Button albumBtn, confirmBtn;
    private ImageButton commonBtn;
    private Intent intent;
    private GridView picGrid;
    private ImageGridAdapter picAdapter;
    /**
     * Static, so it outlives this screen; in folder mode it is not rebuilt here, and the grid
     * shows whatever it already holds.
     */
    public static List<ImageItem> allImages;
    public static List<ImageBucket> imageBuckets;
    /**
     * After initView this is the same list object as Bimp.tempSelectBitmap, so adding or removing
     * through it changes the shared selection.
     */
    public List<ImageItem> selectedImages;//选中的照片
    private String folderName;//文件名
    private AllPicHelper picHelper;

    //初始化控件
    public void initView(View v) {
        searchBtn = (ImageButton) v.findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(this);
        titleBtn = (Button) v.findViewById(R.id.app_name);
        titleBtn.setVisibility(View.GONE);
        commonBtn = (ImageButton) v.findViewById(R.id.btn_common);
        commonBtn.setVisibility(View.GONE);
        titleText = (TextView) v.findViewById(R.id.user_name);
        titleText.setText("相机胶卷");
        playerBtn = (Button) v.findViewById(R.id.btn_player);
        playerBtn.setVisibility(View.GONE);
        albumBtn = (Button) v.findViewById(R.id.btn_release);
        albumBtn.setText("相册");
        albumBtn.setTextColor(Color.parseColor("#FFFFFF"));
        albumBtn.setVisibility(View.VISIBLE);
        albumBtn.setOnClickListener(this);
        // This list is replaced by the shared one further down; only that later assignment counts.
        selectedImages = new ArrayList<ImageItem>();
        confirmBtn = (Button) findViewById(R.id.back_to_library);
        confirmBtn.setOnClickListener(this);
        picGrid = (GridView) findViewById(R.id.all_picture_view);
        picHelper = AllPicHelper.getHelper();
        picHelper.init(this);
        intent = getIntent();
        // The "isFolder" extra must be present, since equals is called on it; any value other than
        // "true" loads every album.
        if (intent.getStringExtra("isFolder").equals("true")) {
            folderName = intent.getStringExtra("folderName");
            titleText.setText(folderName);
        } else {
            //获取全部图片，按相册倒序加入列表
            imageBuckets = picHelper.getImagesBucketList(false);
            allImages = new ArrayList<ImageItem>();
            // Walks the buckets from last to first, down to and including index 0.
            for (int i = imageBuckets.size() - 1; i >= 0; i--) {
                allImages.addAll(imageBuckets.get(i).imageList);
            }
            folderName = "选择图片";
        }
        //添加之前的预选图片
        selectedImages = Bimp.tempSelectBitmap;
        // For example, three preselected images show "确定\n3/9" with the selected background, and
        // none shows "0/9" with the empty background.
        confirmBtn.setText("确定\n" + selectedImages.size() + "/9");
        if (selectedImages.size() == 0) {
            confirmBtn.setBackgroundResource(R.drawable.bg_select_nothing_btn);
        } else {
            confirmBtn.setBackgroundResource(R.drawable.bg_selected_btn);
        }
        //启动加载线程
        loadThread.start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fact_jian_lirbary_all_picture;
    }

    /**
     * The thread does no loading itself; it only posts message 0 so that the handler does the grid
     * setup.
     */
    private Thread loadThread = new Thread(new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    });

    /**
     * Created as a field while the activity is built on the UI thread, so handleMessage runs there
     * and may touch views; it ignores the message contents.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            picAdapter = new ImageGridAdapter(DynamicGetAllPicture.this,
                    allImages,
                    Bimp.tempSelectBitmap);
            picGrid.setAdapter(picAdapter);
            setupCheckListener();
        }
    };

    /**
     * 设置图片勾选监听
     */
    public void setupCheckListener() {
        picAdapter.setCheckListener(new ImageGridAdapter.OnItemCheckListener() {
            @Override
            public void onItemChecked(ToggleButton toToggle, int position, boolean isChecked, Button chooseBtn) {
                //当预选图片等于最大数量时
                if (Bimp.tempSelectBitmap.size() >= 9) {
                    toToggle.setChecked(false);
                    chooseBtn.setVisibility(View.GONE);
                    if (!removeSelectedImage(allImages.get(position))) {
                    }
                } else {
                    if (isChecked) {
                        chooseBtn.setVisibility(View.VISIBLE);
                        // The grid position indexes allImages, the same list the adapter was built
                        // from.
                        selectedImages.add(allImages.get(position));
                        confirmBtn.setText("确定\n" + Bimp.tempSelectBitmap.size() + "/9");
                        confirmBtn.setBackgroundResource(R.drawable.bg_selected_btn);
                    } else {
                        selectedImages.remove(allImages.get(position));
                        chooseBtn.setVisibility(View.GONE);
                        confirmBtn.setText("确定\n" + Bimp.tempSelectBitmap.size() + "/9");
                        if (Bimp.tempSelectBitmap.size() == 0) {
                            confirmBtn.setBackgroundResource(R.drawable.bg_select_nothing_btn);
                        } else {
                            confirmBtn.setBackgroundResource(R.drawable.bg_selected_btn);
                        }
                    }
                }
            }
        });
    }

    /**
     * 移除选中的图片集合中的某一张图片
     */
    private boolean removeSelectedImage(ImageItem item) {
        // Returns true only when the item was in the shared selection and has been removed from
        // it.
        boolean isSuccess = false;
        if (Bimp.tempSelectBitmap.contains(item)) {
            isSuccess = true;
            Bimp.tempSelectBitmap.remove(item);
        }
        return isSuccess;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back_to_library:
                // Writes the selection back to the shared field before reporting RESULT_OK; the
                // caller reads the chosen images from Bimp.
                Bimp.tempSelectBitmap = (ArrayList<ImageItem>) selectedImages;
                DynamicGetAllPicture.this.setResult(RESULT_OK);
                finish();
                break;
            case R.id.search_btn:
                // The search button acts as cancel, but selection edits already made to the shared
                // list remain.
                DynamicGetAllPicture.this.setResult(RESULT_CANCELED);
                finish();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a child screen answers request code 1, this screen passes the same OK or cancel
        // result up and closes.
        if (requestCode == 1) {
            switch (resultCode) {
                case RESULT_OK: {
                    DynamicGetAllPicture.this.setResult(RESULT_OK);
                    finish();
                    break;
                }
                case RESULT_CANCELED: {
                    DynamicGetAllPicture.this.setResult(RESULT_CANCELED);
                    finish();
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

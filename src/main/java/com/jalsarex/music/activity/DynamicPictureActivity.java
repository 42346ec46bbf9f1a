/*
 * Shows the image paths passed in the launching intent as a swipeable, zoomable pager and lets the
 * user delete the visible image. initView reads the "images" and "position" extras, builds the
 * adapter and opens the pager at that index. onPageSelected keeps `position` and the "n/total"
 * title in step with the visible page, so a delete removes the page on screen. The adapter holds
 * the same list instance as the activity, so removals change its page count directly. The edited
 * list goes back to the caller as the result on back, or once the last image is deleted.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.ui.HackyViewPager;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.Bimp;
import com.jalsarex.music.utils.images.BitmapUtils;

import java.io.Serializable;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * description：查看相册大图
 */
public class DynamicPictureActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {
    private ImageButton backButton;
    private ImageButton commonButton;
    private Button playerButton;
    private Button releaseButton;

    private List<String> images;
    private TextView titleText;
    private HackyViewPager pictureViewPager;
    private Intent intent;
    private int position;//当前显示图片的位置
/**
 * Replaced with a new instance after every delete.
 */
private  DynamicPictureActivity.ImagePagerAdapter adapter;
    @Override
    public int getLayoutId() {
        return R.layout.fact_jian_picture;
    }

    @Override
    public void initView(View view) {

        backButton = (ImageButton) view.findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        commonButton = (ImageButton) view.findViewById(R.id.btn_common);
        commonButton.setVisibility(View.GONE);
        titleText = (TextView) view.findViewById(R.id.user_name);
        titleText.setText("查看图片");
        playerButton = (Button) view.findViewById(R.id.btn_player);
        playerButton.setVisibility(View.GONE);
        releaseButton = (Button) view.findViewById(R.id.btn_release);
        releaseButton.setText("删除");
        releaseButton.setTextColor(Color.parseColor("#FFFFFF"));
        releaseButton.setVisibility(View.VISIBLE);
        releaseButton.setOnClickListener(this);
        pictureViewPager = (HackyViewPager) findViewById(R.id.picture_view);
        intent = getIntent();
        // The list is edited in place below, and an empty list makes get(size-1) throw, so at
        // least one entry is required.
        images = (List<String>) intent.getSerializableExtra("images");
        // 末尾为 "1" 的项不是图片，移除
        if (images.get(images.size()-1).equals("1")){
            images.remove(images.size()-1);
        }
        // The index arrives as a string extra; a missing or non-numeric value makes parseInt
        // throw.
        position = Integer.parseInt(intent.getStringExtra("position"));
        adapter = new DynamicPictureActivity.ImagePagerAdapter(this, images);
        pictureViewPager.setAdapter(adapter);
        pictureViewPager.setCurrentItem(position);
        pictureViewPager.setOnPageChangeListener(this);
        // With a single image the title keeps the plain label set above.
        if (images.size()>1){
            titleText.setText((position+1) +"/"+images.size());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // Returns the possibly shortened list so the caller sees deletions.
                Intent bundle = new Intent();
                bundle.putExtra("images", (Serializable) images);
                setResult(RESULT_OK, bundle);
                finish();
                break;
            case R.id.btn_release:
                if (images != null && images.size() > 0) {

                    // With one image left the index is forced to 0 so the removal stays in range.
                    if (images.size() == 1) {
                        position = 0;
                    }
                    images.remove(position);

                    // A fresh adapter makes the pager rebuild every page; with PagerAdapter's
                    // default getItemPosition, notifying alone would leave pages that are already
                    // built showing removed images.
                    adapter = new ImagePagerAdapter(this, images);
                    pictureViewPager.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    pictureViewPager.setCurrentItem(position);


                    if (images.size() >1){
                        titleText.setText((position+1) +"/"+images.size());
                    }else if (images.size() == 1){
                        titleText.setText("1/"+images.size());

                    }else {
                        // The list is now empty, so the title reads "0/0" and the empty list is
                        // handed back before closing.
                        titleText.setText(position +"/"+images.size());
                        Intent intent = new Intent();
                        intent.putExtra("images", (Serializable) images);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }

                break;
        }

    }

    /**
     * Removes the first entry in the shared Bimp.tempSelectBitmap list whose imagePath equals the
     * path, and returns whether a match was found.
     */
    private boolean removeSelectedImage(String path) {
        boolean result = false;
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            if (Bimp.tempSelectBitmap.get(i).imagePath.equals(path)) {
                Bimp.tempSelectBitmap.remove(i);
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Stored so the delete button removes the page being shown.
        position = arg0;
        if (images.size()>1){
            titleText.setText((position+1) +"/"+images.size());
        }else {
            titleText.setText(position +"/"+images.size());

        }
    }

    /**
     * Builds one zoomable page per path. getCount reads the shared list, so it follows deletions
     * made by the activity.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private List<String> images;
        private Context context;
        private AsyncImageLoader imageLoader;

        public ImagePagerAdapter(Context context, List<String> images) {
            this.context = context;
            this.images = images;
            imageLoader = new AsyncImageLoader(context);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = createPageView(container, position);
            return imageLayout;
        }

        /**
         * Inflates a page, fills its PhotoView and attaches it to the container.
         */
        public View createPageView(ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.zoom_image_layout, null);
            PhotoView imageView = (PhotoView) view
                    .findViewById(R.id.photo_view);
            // Clamps the index to the last entry; for example, with 3 paths, position 5 becomes 2.
            int curPosition =  position > (images.size() - 1) ? (images.size() - 1) : position;
            final Uri uri = Uri.parse("file://" + DynamicPictureActivity.this.images.get(curPosition));
            Bitmap bitmap;
            if (uri.toString().contains("content://")){
                // Content URIs are turned into a file path through the MediaStore DATA column
                // before decoding.
                Uri uritemp = Uri.parse(getRealPathFromUri(uri));
                bitmap = BitmapUtils.getPicBitmap(DynamicPictureActivity.this,uritemp);
            }else {
                bitmap = BitmapUtils.getPicBitmap(DynamicPictureActivity.this,uri);
            }
            // If direct decoding gives no bitmap, the raw path is loaded asynchronously, with a
            // stub image shown until it arrives.
            if (bitmap == null){
                imageLoader.showImageAsync(imageView, images.get(curPosition), R.drawable.icon_stub);
            }else {
                imageView.setImageBitmap(bitmap);
            }
            imageView.setTag(curPosition);

            imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                }
            });
            // The returned view is also the page key; isViewFromObject matches it by identity.
            container.addView(view);
            return view;
        }

        /**
         * Runs the query on the calling thread through loadInBackground and reads the DATA column
         * of the first row. An empty cursor leaves moveToFirst false, and getString then throws.
         */
        public String getRealPathFromUri(Uri contentUri){
            String [] proj={MediaStore.Images.Media.DATA};
            CursorLoader loader = new CursorLoader(DynamicPictureActivity.this, contentUri, proj, null, null, null);
            Cursor cursor = loader.loadInBackground();
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page view that instantiateItem added.
            container.removeView((View) object);
        }
    }
}

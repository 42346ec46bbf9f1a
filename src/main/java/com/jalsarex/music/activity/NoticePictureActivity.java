/*
 * Shows a list of picture messages passed in as a JSON string in the "noticeImgs" extra. initView
 * parses it with fastjson into NoticeImg items and hands them to NoticePictureAdapter, and the
 * top-left button closes the screen.
 */
package com.jalsarex.music.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.jalsarex.music.adapter.NoticePictureAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.NoticeImg;

import java.util.List;

public class NoticePictureActivity extends BaseActivity implements View.OnClickListener{
    private ListView pictureList;
    private ImageButton searchButton;
    private Button appNameButton;
    private TextView titleText;
    /**
     * Parsed once in initView and held for the adapter; nothing is fetched over the network.
     */
    private List<NoticeImg>  noticeImages;
    @Override
    public int getLayoutId() {
        return R.layout.fact_notice_picture;
    }

    @Override
    public void initView(View mView) {
        searchButton = (ImageButton) mView.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        appNameButton = (Button) mView.findViewById(R.id.app_name);
        appNameButton.setVisibility(View.GONE);
        titleText = (TextView) mView.findViewById(R.id.user_name);
        titleText.setText("图文消息");
        pictureList = (ListView) mView.findViewById(R.id.notice_picture_list);
        noticeImages = JSONArray.parseArray(getIntent().getStringExtra("noticeImgs"),NoticeImg.class);
        // Prints the raw extra to standard output.
        System.out.println("-------图文消息"+getIntent().getStringExtra("noticeImgs"));
        NoticePictureAdapter noticePictureAdapter = new NoticePictureAdapter(this,noticeImages);
        pictureList.setAdapter(noticePictureAdapter);
    }

    @Override
    public void onClick(View view) {
        // search_btn acts as the back button.
        switch (view.getId()){
            case R.id.search_btn:
                finish();
                break;
        }
    }
}

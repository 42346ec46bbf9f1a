/*
 * Shows a preview card for an item passed in through intent extras and posts a share of it, with
 * an optional comment, to the server. initView reads Dynamic_Type and fills the album, music or
 * activity card. onCheckedChanged switches commentType, which onClick reads to decide whether an
 * empty comment blocks sending. submitShare sends the request, and its callback either closes the
 * screen with RESULT_OK, sends the user to log in when the server returns code 160004, or shows
 * the server's message.
 */
package com.jalsarex.music.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.SortedMap;
import java.util.TreeMap;

public class ShareDynamicActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
    private ImageButton searchButton;
    private Button sendButton;
    private TextView titleText;
    private EditText commentEdit;
    private CheckBox commentCheckBox;
    // "1" 时必须填写评论内容
    private String commentType="0";
    /**
     * Read from the Dynamic_ID extra in initView and sent as share.shContentid by submitShare, so
     * a send only carries an ID once initView has run.
     */
    private String dynamicId;
    private RelativeLayout dynamicLayout,musicLayout;
    private UseImageView albumImage,activityImage,musicImage;
    private TextView albumNameText,albumArtistText,activityNameText,activityTimeText,activityAddressText,musicNameText,
            musicArtistText;
    /**
     * Loads the card images in the background and shows a placeholder drawable chosen per card
     * type until each image arrives.
     */
    private AsyncImageLoader imageLoader=new AsyncImageLoader(this);
    @Override
    public int getLayoutId() {
        return R.layout.fact_dynamic_share;
    }

    @Override
    public void initView(View v) {
        searchButton = (ImageButton) v.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        sendButton=(Button) v.findViewById(R.id.btn_send);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(this);
        titleText = (TextView) v.findViewById(R.id.user_name);
        titleText.setText("分享动态");
        commentCheckBox = (CheckBox) v.findViewById(R.id.is_comment);
        commentCheckBox.setOnCheckedChangeListener(this);
        commentEdit = (EditText) v.findViewById(R.id.edit_letter);
        dynamicLayout=(RelativeLayout)v.findViewById(R.id.dynamic_layout);
        musicLayout=(RelativeLayout)v.findViewById(R.id.dynamic_music_layout);

        albumImage=(UseImageView)v.findViewById(R.id.alb_img); activityImage=(UseImageView)v.findViewById(R.id.act_img);
        musicImage=(UseImageView)v.findViewById(R.id.music_img);

        albumNameText=(TextView)v.findViewById(R.id.alb_music_name); albumArtistText=(TextView)v.findViewById(R.id.alb_musicer_name);
        activityNameText=(TextView)v.findViewById(R.id.act_name); activityTimeText=(TextView)v.findViewById(R.id.act_time);
        activityAddressText=(TextView)v.findViewById(R.id.act_address);
        musicNameText=(TextView)v.findViewById(R.id.music_name);
        musicArtistText=(TextView)v.findViewById(R.id.musicer_name);

        dynamicId=getIntent().getStringExtra("Dynamic_ID");

        // Each branch hides the layout it does not use and sets a type-specific title, replacing
        // the generic title set above; "2" selects the album card.
        if (getIntent().getStringExtra("Dynamic_Type").equals("2")){
            musicLayout.setVisibility(View.GONE);
            // The image address is a fixed host prefix followed by the Dynamic_IMG extra as given.
            imageLoader.showImageAsync(albumImage, "https://www.music-share.example/"+getIntent().getStringExtra("Dynamic_IMG"),
                    R.drawable.icon_album_img);
            albumNameText.setText(getIntent().getStringExtra("Dynamic_AlbName"));
            albumArtistText.setText(getIntent().getStringExtra("Dynamic_AlbMusicer"));
            // Album and activity shares use the same dynamic layout, so an album share hides the
            // activity widgets inside it.
            activityImage.setVisibility(View.GONE); activityNameText.setVisibility(View.GONE);
            activityTimeText.setVisibility(View.GONE); activityAddressText.setVisibility(View.GONE);
            titleText.setText("分享专辑");
        }else if (getIntent().getStringExtra("Dynamic_Type").equals("0")){
            // Type "0" uses the separate music layout and hides the whole dynamic layout instead.
            dynamicLayout.setVisibility(View.GONE);
            imageLoader.showImageAsync(musicImage, "https://www.music-share.example/"+getIntent().getStringExtra("Dynamic_IMG"),
                    R.drawable.icon_music_noimg);
            musicNameText.setText(getIntent().getStringExtra("Dynamic_MusicName"));
            musicArtistText.setText(getIntent().getStringExtra("Dynamic_MusicMusier"));
            titleText.setText("分享音乐");
        }else {
            musicLayout.setVisibility(View.GONE);
            imageLoader.showImageAsync(activityImage, "https://www.music-share.example/"+getIntent().getStringExtra("Dynamic_IMG"),
                    R.drawable.icon_act_img);
            activityNameText.setText(getIntent().getStringExtra("Dynamic_ActName"));
            activityTimeText.setText(getIntent().getStringExtra("Dynamic_ActTime"));
            activityAddressText.setText(getIntent().getStringExtra("Dynamic_ActAddress"));
            titleText.setText("分享活动");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                finish();
                break;
            case R.id.btn_send:
                // With the checkbox ticked, a comment is required before sending.
                if (commentType.equals("1")){
                    // Rejects text that Utils.isEmpty flags or that is exactly one space; two
                    // spaces, for example, still pass.
                    if (!Utils.isEmpty(commentEdit.getText().toString())&&!commentEdit.getText().toString().equals(" ")){
                        submitShare(app.getLoginUserId(this)+"", commentEdit.getText().toString(),getIntent().getStringExtra("Dynamic_Type"),commentType);}
                    else {
                        Utils.showToast("发表的评论不能为空", this);
                    }
                }else {
                    // Unticked, the comment is optional and whatever is in the box, possibly
                    // nothing, is sent.
                    submitShare(app.getLoginUserId(this)+"", commentEdit.getText().toString(),getIntent().getStringExtra("Dynamic_Type"),commentType);
                }

                break;
            default:
                break;
        }
    }

    /**
     * 分享动态
     * share.shUserid
     * share.shContent
     * share.shContentid
     * share.shType
     */
    private void submitShare(String UserID, String Content,String shType,String superId){
        // The TreeMap iterates its keys in sorted order, so the endpoint entry under the empty key
        // comes ahead of the named parameters.
        SortedMap<String,String> parameters = new TreeMap<String,String>();
        parameters.put("", "shareAction_doInsertShare.do?");
        parameters.put("share.shUserid=", UserID);
        parameters.put("share.shContent=", Content);
        parameters.put("share.shContentid=", dynamicId);
        parameters.put("share.shType=", shType);
        // onClick passes commentType as this argument, so superId carries "1" when the checkbox is
        // ticked and "0" otherwise.
        parameters.put("superId=", superId);
        ApiTask requestShareDynamic=new ApiTask(ShareDynamicActivity.this){
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // A null response or one without a data field changes nothing, so the user stays
                // on the screen and can retry.
                if (jsonObject != null && jsonObject.get("data") != null) {
                    if (jsonObject.get("code").equals("000000")) {
                        Utils.showToast(jsonObject.get("msg").toString(),ShareDynamicActivity.this);
                        // The result is set before finishing so that the calling screen receives
                        // RESULT_OK.
                        ShareDynamicActivity.this.setResult(RESULT_OK);
                        ShareDynamicActivity.this.finish();
                        ShareDynamicActivity.this.finish();
                    }else if (jsonObject.get("code").equals("160004")) {
                        ShareDynamicActivity.this.redirectToLogin();
                    } else {
                        Utils.showToast(jsonObject.get("msg").toString(),ShareDynamicActivity.this);
                    }
                }
            }
        };

        requestShareDynamic.setHttpMethod("POST");
        requestShareDynamic.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, parameters);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            commentType = "1";
        } else {
            commentType = "0";
        }
    }

    @Override
    public void redirectToLogin(){
        Utils.showToast("您还未登录，请登录后进行操作",ShareDynamicActivity.this);
        // A stored login_token of "LOGINED" leads to the welcome-back screen with the saved login
        // type; a missing or different value opens the full login screen.
        String weGo = app.getPreference("login_token");
        if (Utils.isEmpty(weGo) || !weGo.equals("LOGINED")) {
            startActivity(new Intent(ShareDynamicActivity.this, WeChatLoginActivity.class));
        } else {
            Intent intent = new Intent(ShareDynamicActivity.this, WelcomeBackActivity.class);
            intent.putExtra("LoginType", app.getLoginType(this)+"");
            startActivity(intent);
        }

        // The slide-down animation applies to whichever login screen was just started.
        overridePendingTransition(R.anim.activity_down_in, R.anim.activity_hold);
    }
}

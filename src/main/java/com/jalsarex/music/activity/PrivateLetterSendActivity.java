/*
 * Composes one private letter to the user named by the "superId" extra. initView shows the
 * sender's nickname, decoded with Utils.HexStr2str. The send button validates the text before
 * sendLetter posts it through ApiTask. The server's msg is always toasted, and the screen closes
 * only when code is "000000", so a failed send keeps the typed text for another try.
 */
package com.jalsarex.music.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 写私信：extra "superId" 为收信的音乐人id，发送成功后关闭
 */
public class PrivateLetterSendActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentInput;
    private TextView countText;
    /**
     * Recipient id taken from the extra; it is null if the extra is absent.
     */
    private String reciveId;

    @Override
    public int getLayoutId() {
        return R.layout.fact_send_private_letter;
    }

    @Override
    public void initView(View view) {
        ImageButton backButton = (ImageButton) view.findViewById(R.id.search_btn);
        backButton.setOnClickListener(this);
        ((ImageButton) view.findViewById(R.id.btn_common)).setVisibility(View.GONE);
        ((Button) view.findViewById(R.id.app_name)).setVisibility(View.GONE);
        Button sendButton = (Button) view.findViewById(R.id.btn_send);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.user_name)).setText("发送私信");
        TextView nickText = (TextView) view.findViewById(R.id.nick_name);
        nickText.setVisibility(View.VISIBLE);
        // getNickName reads the nick_name preference, so this shows whatever was stored there,
        // after decoding.
        nickText.setText(Utils.HexStr2str(app.getNickName()));
        contentInput = (EditText) view.findViewById(R.id.edit_letter);
        countText = (TextView) view.findViewById(R.id.text_left);
        reciveId = getIntent().getStringExtra("superId");
    }

    /**
     * 发送私信
     */
    private void sendLetter(String loginId, String reciveId, String content) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "letterAction_doSendLetter.do?");
        params.put("superId=", loginId);
        params.put("reciveId=", reciveId);
        params.put("content=", content);
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null) {
                    // The toast comes before the code check, so both success and failure show the
                    // server's msg, or "null" if it is absent.
                    Utils.showToast("" + result.get("msg"), PrivateLetterSendActivity.this);
                    // Only the String "000000" counts as success; any other code leaves the
                    // activity open.
                    if ("000000".equals(result.get("code"))) {
                        finish();
                    }
                }
            }
        };
        task.setHttpMethod("POST");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                finish();
                break;
            case R.id.btn_send:
                if (Utils.isEmpty(contentInput.getText().toString())) {
                    // Blank input writes a warning into the count text as well as showing a toast,
                    // and nothing is sent.
                    countText.setText("内容不能为空");
                    Utils.showToast("您还未输入任何内容", this);
                } else {
                    sendLetter("" + app.getLoginUserId(this), reciveId, contentInput.getText().toString());
                }
                break;
            default:
                break;
        }
    }
}

/*
 * Shows the conversation between the logged-in user and the user in the "sendId" extra, and lets
 * the user reply. initView loads the thread with loadLetters. The send button checks for text and
 * calls sendLetter, which on success clears the input and reloads the whole thread with the same
 * two ids. Both requests go through ApiTask, and onPostExecute rebuilds the list and scrolls it to
 * its last row.
 */
package com.jalsarex.music.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.PrivateLetterAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.PrivateLetter;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 与一个用户的私信：extra "sendId" 为对方用户id；列出往来私信，可回复
 */
public class PrivateLetterActivity extends BaseActivity implements View.OnClickListener {

    private ListView letterList;
    private EditText contentInput;
    /**
     * Set once in initView and reused both as the reply recipient and for the reload after a send.
     */
    private String sendId;

    @Override
    public int getLayoutId() {
        return R.layout.fact_private_letter;
    }

    @Override
    public void initView(View view) {
        ImageButton backButton = (ImageButton) view.findViewById(R.id.search_btn);
        backButton.setOnClickListener(this);
        ((Button) view.findViewById(R.id.app_name)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.user_name)).setText("私信");
        letterList = (ListView) view.findViewById(R.id.letter_list);
        contentInput = (EditText) view.findViewById(R.id.edit_letter);
        Button sendButton = (Button) view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        sendId = getIntent().getStringExtra("sendId");
        // getLoginUserId returns 0 when nobody is logged in, so the request is then sent with
        // loginId "0".
        loadLetters("" + app.getLoginUserId(this), sendId);
    }

    /**
     * 加载与 sendId 的私信记录
     */
    private void loadLetters(String loginId, String sendId) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "letterAction_getLetterDetail.do?");
        params.put("loginId=", loginId);
        params.put("sendId=", sendId);
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null && result.get("data") != null) {
                    List<PrivateLetter> letters = Utils.getResults(PrivateLetterActivity.this, result, PrivateLetter.class);
                    letterList.setAdapter(new PrivateLetterAdapter(PrivateLetterActivity.this, letters));
                    // Selects the last row so the end of the thread is in view; e.g. 10 letters
                    // select index 9.
                    letterList.setSelection(letters.size() - 1);
                }
            }
        };
        task.setShowProgress(false);
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);
    }

    /**
     * 发送私信，成功后清空输入框并重新加载记录
     */
    private void sendLetter(final String loginId, String reciveId, String content) {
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
                    // Success means code equals the String "000000"; any other value, or a code of
                    // another type, goes to the toast branch.
                    if ("000000".equals(result.get("code"))) {
                        contentInput.setText("");
                        // The whole thread is fetched again rather than the sent text being
                        // appended locally.
                        loadLetters(loginId, sendId);
                    } else {
                        // A missing msg field shows as "null" because of the string concatenation.
                        Utils.showToast("" + result.get("msg"), PrivateLetterActivity.this);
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
                // Utils.isEmpty gates sending, so blank input produces only a toast and no
                // request.
                if (Utils.isEmpty(contentInput.getText().toString())) {
                    Utils.showToast("您还未输入任何内容", this);
                } else {
                    sendLetter("" + app.getLoginUserId(this), sendId, contentInput.getText().toString());
                }
                break;
            default:
                break;
        }
    }
}

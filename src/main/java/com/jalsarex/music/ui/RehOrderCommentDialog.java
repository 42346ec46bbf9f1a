/*
 * Builds its layout in code: room name, a five-star rating bar with whole-star steps, and a
 * multi-line text box. In view-only mode the stored score and content are filled in and locked.
 * Otherwise a submit button is added. onClick checks that a score was chosen, then submitComment
 * posts it to the new API and closes with RESULT_OK when the success code comes back.
 */
package com.jalsarex.music.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 排练室订单评价框。commentType "0" 填写新评价（评分和内容），"1" 只读查看已有评价（score、content）。
 * 两种都要 orderId、roomName。
 */
public class RehOrderCommentDialog extends Activity implements View.OnClickListener {

    private String orderId;
    private RatingBar ratingBar;
    private EditText contentEdit;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = getIntent().getStringExtra("orderId");
        // Any commentType other than "1", including a missing one, opens the editable form.
        boolean viewOnly = "1".equals(getIntent().getStringExtra("commentType"));
        // 16 dp of padding, e.g. 32 px at density 2.0.
        int padding = DensityUtil.dpToPx(this, 16);

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setPadding(padding, padding, padding, padding);

        TextView roomNameText = new TextView(this);
        roomNameText.setTextSize(16);
        roomNameText.setText(getIntent().getStringExtra("roomName"));
        rootLayout.addView(roomNameText);

        ratingBar = new RatingBar(this);
        ratingBar.setNumStars(5);
        // Whole-star steps keep the rating an integer from 0 to 5.
        ratingBar.setStepSize(1);
        rootLayout.addView(ratingBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentEdit = new EditText(this);
        contentEdit.setHint("请输入您的评价");
        contentEdit.setMinLines(3);
        contentEdit.setGravity(Gravity.TOP);
        rootLayout.addView(contentEdit, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (viewOnly) {
            // In view mode score must be a numeric string; a missing or non-numeric extra makes
            // parseInt throw NumberFormatException.
            ratingBar.setRating(Integer.parseInt(getIntent().getStringExtra("score")));
            // Indicator mode makes the bar display-only, so the stored score cannot be changed.
            ratingBar.setIsIndicator(true);
            contentEdit.setText(getIntent().getStringExtra("content"));
            contentEdit.setEnabled(false);
        } else {
            submitButton = new Button(this);
            submitButton.setText("提交评价");
            submitButton.setOnClickListener(this);
            rootLayout.addView(submitButton, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(rootLayout);
    }

    @Override
    public void onClick(View v) {
        // submitButton exists only in edit mode; in view mode it stays null and no clicked view
        // matches it.
        if (v == submitButton) {
            // With whole-star steps the cast only drops the fraction, e.g. 3.0 becomes 3; 0 means
            // no star was picked.
            int score = (int) ratingBar.getRating();
            if (score < 1) {
                Utils.showToast("请选择评分", this);
                return;
            }
            // Trimmed content may be empty; only the score is required.
            submitComment(score, contentEdit.getText().toString().trim());
        }
    }

    /**
     * 提交评价，成功后关闭
     */
    private void submitComment(int score, String content) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        // orderId is appended to the path, e.g. "123" gives v1/evaluate/add/123.
        params.put("api_url", "v1/evaluate/add/" + orderId);
        params.put("score", "" + score);
        params.put("content", content);
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null) {
                    // Only code "000000" counts as success; any other code shows the server's msg
                    // and keeps the dialog open so the user can retry, and a null result does
                    // nothing.
                    if ("000000".equals(result.get("code"))) {
                        Utils.showToast("评价成功", RehOrderCommentDialog.this);
                        // RESULT_OK tells the opening activity that the comment was saved.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Utils.showToast(String.valueOf(result.get("msg")), RehOrderCommentDialog.this);
                    }
                }
            }
        };
        task.setHttpMethod("POST");
        task.setHttpNewAPI("NEW");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);
    }
}

/*
 * Collects a phone number in a dialog-styled activity and posts a reminder request for the id
 * passed in the launching intent. initView binds the annotated views and reads the "dialogTitle"
 * and "bindId" extras. A click on the submit button checks the protocol box and then a non-empty
 * number before submitRemind builds the request. The reply arrives on OkHttp's background thread
 * and is read there. Its JSON is then handled on the UI thread: success closes the activity, and a
 * login-required reply redirects to login.
 */
package com.jalsarex.music.widget;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.binding.Bind;
import com.jalsarex.music.utils.binding.ViewBinder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 下次有预演时提醒我弹窗
 */
public class RemindMeNext extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.dialog_title)
    private TextView dialogTitleView;
    @Bind(R.id.check_num)
    private EditText checkNumEdit;
    @Bind(R.id.check_musication_protocol)
    private CheckBox protocolCheckBox;
    @Bind(R.id.sub_mit_btn)
    private Button submitButton;

    private String bindId;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_remind_me_next;
    }

    @Override
    public void initView(View rootView) {

        // ViewBinder.bind must run before any field below is touched, since the @Bind fields stay
        // null until it fills them from the inflated layout.
        ViewBinder.bind(this);

        dialogTitleView.setText(getIntent().getStringExtra("dialogTitle"));
        // Kept in a field because the click handler needs it later when building the request; it
        // is null if the extra is absent.
        bindId = getIntent().getStringExtra("bindId");

        submitButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The checks run in order and each returns early with a toast, so an unchecked box is
        // reported even when the number is also empty.
        if (!protocolCheckBox.isChecked()) {
            Utils.showToast("请确认下次有预演时提醒", RemindMeNext.this);
            return;
        }

        if (Utils.isEmpty(checkNumEdit.getText().toString())) {
            Utils.showToast("请输入手机号", RemindMeNext.this);
            return;
        }

        submitRemind(checkNumEdit.getText().toString());
    }

    private void submitRemind(final String phoneNum) {

        final String api = "app/v1/studio/remind/";

        // TreeMap orders keys ascending (api_url, bandId, phone), so whatever postJson does with
        // the map sees one fixed order.
        SortedMap<String, String> sort = new TreeMap<>();
        sort.put("api_url", api);
        sort.put("bandId", bindId);
        sort.put("phone", phoneNum);

        OkHttpManager.postJson(api, sort, true, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {

                // The body is read on the callback thread because string() does blocking I/O; only
                // the resulting text is handed to the UI thread.
                final String responseStr = response.body().string();

                MyLog.d("response", responseStr);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json;
                        try {
                            // A malformed body makes parseObject throw; the failure is logged and
                            // the dialog stays open with no toast.
                            json = JSON.parseObject(responseStr);
                        } catch (Exception e) {
                            MyLog.d("response", "unparseable response");
                            return;
                        }
                        // A reply that neither succeeds nor asks for login leaves the dialog open
                        // with no message.
                        if (json != null) {
                            // getBooleanValue treats a missing "success" or "needLogin" as false.
                            if (json.getBooleanValue("success")) {
                                Utils.showToast("提醒设置成功", RemindMeNext.this);
                                finish();
                            } else {
                                if (json.getBooleanValue("needLogin")) {
                                    RemindMeNext.this.redirectToLogin();
                                }
                            }
                        }
                    }
                });
                if (response.body() != null) {
                    response.body().close();
                }
            }

        });

    }

}

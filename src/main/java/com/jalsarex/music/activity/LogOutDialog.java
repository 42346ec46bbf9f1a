/*
 * Confirmation screen for logging out. Cancel returns result 0. OK fires the server logout request
 * without waiting for it, clears the stored "jalsarex_token" preference right away, shows a toast,
 * and finishes with result -1 only when app.logout reports success.
 */
package com.jalsarex.music.activity;

import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.util.SortedMap;
import java.util.TreeMap;

public class LogOutDialog extends BaseActivity implements View.OnClickListener {
    private Button ok_btn, cencal_btn;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_logout;
    }

    @Override
    public void initView(View view) {
       ok_btn= (Button) view.findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(this);
        cencal_btn= (Button) view.findViewById(R.id.cencal_btn);
        cencal_btn.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cencal_btn:
                setResult(0);
                finish();
                break;
            case R.id.ok_btn:
                requestLogout();
                // Runs right after the asynchronous request is queued, so the token is cleared
                // whether or not the server call succeeds.
                app.putPreference("jalsarex_token","");
                Utils.showToast("您已退出登录，请重新登录",this);
                // When logout returns false, the screen stays open even though the token has
                // already been cleared.
                if(app.logout(this)) {
                    setResult(-1);
                    finish();
                }
                break;
        }
    }
    // Notifies the server of the logout; the result is not used
    private void requestLogout() {
        SortedMap<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("api_url", "app/v1/account/logout");
        OkHttpManager.postJson("app/v1/account/logout", paramsMap, true, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The callback runs on an OkHttp background thread, so the body is read here and
                // JSON handling is posted to the UI thread.
                final String results = response.body().string();
                if (response.body() != null) {
                    MyLog.d("requestResponse", results);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            JSONObject object = JSON.parseObject(results);
                            if (object != null && object.getBoolean("success")) {

                            }
                        }

                    });
                    response.body().close();
                }
            }
        });

    }
}

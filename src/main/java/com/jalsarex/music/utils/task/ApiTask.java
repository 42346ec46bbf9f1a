/*
 * AsyncTask that sends one API request on its worker thread and parses the reply with fastjson.
 * Setters must be called before execute; onPreExecute may show a progress dialog. doInBackground
 * picks the base or the new API path, and both record a cache key that onPostExecute uses on the
 * main thread to store the reply. The new path turns OkHttpManager's asynchronous callback into a
 * blocking call with a latch.
 */
package com.jalsarex.music.utils.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.application.AppConstants;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.CacheUtils;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 后台请求接口，结果在 onPostExecute(JSONObject) 中交给调用方，失败时为 null。
 * <p>
 * 参数为有序的参数表：空键下是接口路径，其余各项的键自带 "="，地址为 AppConstants.BASE_URL +
 * Utils.buildParam(参数表)。setHttpNewAPI("NEW") 时改走新接口：路径在 "api_url" 键下，其余各项
 * 作为 JSON 请求体，与 OkHttpManager.postJson 相同。
 *
 * @param <P> 参数表的类型
 * @param <R> 应答的类型
 */
public class ApiTask<P, R extends JSONObject> extends AsyncTask<P, Void, R> {

    private static final String TAG = "ApiTask";
    /**
     * setHttpNewAPI 的取值：走新接口
     */
    private static final String NEW_API = "NEW";

    private final Context context;
    private String httpMethod = AppConstants.HTTP_GET;
    private boolean showProgress = true;
    private boolean cache;
    private String httpNewAPI;
    /**
     * Written during doInBackground and read in onPostExecute; AsyncTask makes field writes from
     * the background step visible to the post step.
     */
    private String cacheKey;
    private ProgressDialog progressDialog;

    public ApiTask(Context context) {
        this.context = context;
    }

    /**
     * "GET"、"POST"、"PUT" 或 "DELETE"，默认 GET
     */
    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    /**
     * 请求期间是否显示进度框，默认显示
     */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * 应答到达时是否以请求地址为键存入 CacheUtils
     */
    public void setCache(boolean cache) {
        this.cache = cache;
    }

    /**
     * "NEW" 时走新接口
     */
    public void setHttpNewAPI(String httpNewAPI) {
        this.httpNewAPI = httpNewAPI;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
            // The dialog is cancelable, but cancelling it only closes it; the request keeps
            // running and onPostExecute still runs.
            progressDialog = ProgressDialog.show(context, null, "加载中...", true, true);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected R doInBackground(P... params) {
        // Only the first argument is used, and it must be a Map.
        Map<?, ?> map = (Map<?, ?>) params[0];
        String body = NEW_API.equals(httpNewAPI) ? requestNewApi(map) : requestBaseApi(map);
        if (body == null) {
            return null;
        }
        try {
            // Any parse failure returns null, like a network failure, so callers cannot tell the
            // two apart.
            return (R) JSON.parseObject(body);
        } catch (JSONException e) {
            MyLog.d(TAG, "not json: " + body);
            return null;
        } catch (ClassCastException e) {
            MyLog.d(TAG, "not a json object: " + body);
            return null;
        }
    }

    /**
     * 调用方覆盖时先调用 super：关闭进度框，按需缓存应答
     */
    @Override
    protected void onPostExecute(R result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A null result is never cached. Under the new API the key is the path alone, so calls to
        // one path with different parameters share a cache entry.
        if (cache && result != null) {
            CacheUtils.writeJson(context, result.toJSONString(), cacheKey, false);
        }
    }

    private String requestBaseApi(Map<?, ?> map) {
        String url = AppConstants.BASE_URL + Utils.buildParam(map);
        cacheKey = url;
        MyLog.d(TAG, httpMethod + " " + url);
        Request.Builder builder = new Request.Builder().url(url);
        // 与 OkHttpManager 一样，已登录时带上 token（含 "login" 的地址除外）
        // the task's own application: the activity stack's top may not be pushed yet while a screen loads
        JalsarexApplication app = context.getApplicationContext() instanceof JalsarexApplication
                ? (JalsarexApplication) context.getApplicationContext() : null;
        // contains matches the substring anywhere in the URL, including parameter values.
        if (app != null && !Utils.isEmpty(app.getPreference("jalsarex_token")) && !url.contains("login")) {
            builder.addHeader("jalsarex_token", app.getPreference("jalsarex_token"));
        }
        // OkHttp requires a non-null body for POST and PUT, so an empty one is sent. Any
        // unrecognised method leaves the request as GET.
        RequestBody empty = RequestBody.create(null, new byte[0]);
        if (AppConstants.HTTP_POST.equals(httpMethod)) {
            builder.post(empty);
        } else if (AppConstants.HTTP_PUT.equals(httpMethod)) {
            builder.put(empty);
        } else if (AppConstants.HTTP_DELETE.equals(httpMethod)) {
            builder.delete();
        }
        Response response = null;
        try {
            response = OkHttpManager.getClient().newCall(builder.build()).execute();
            // The body is returned whatever the HTTP status, so error pages are parsed too.
            return response.body().string();
        } catch (IOException e) {
            MyLog.d(TAG, "request failed: " + e);
            return null;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    private String requestNewApi(Map<?, ?> map) {
        String path = String.valueOf(map.get(AppConstants.API_URL_KEY));
        cacheKey = path;
        // The TreeMap orders keys alphabetically. Every entry, including the path entry, is copied
        // as a string, so a null key or value becomes "null".
        Map<String, String> params = new TreeMap<String, String>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            params.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        // A one-element array lets the anonymous callback hand the body back to this thread.
        final String[] body = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyLog.d(TAG, "request failed: " + e);
                done.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    body[0] = response.body().string();
                } finally {
                    response.close();
                    // The latch is released in finally, so a failed body read still unblocks the
                    // waiting thread, which then sees null.
                    done.countDown();
                }
            }
        };
        MyLog.d(TAG, httpMethod + " (new) " + path);
        // PUT goes to putJson and DELETE to postJsonLogged; GET, POST and anything else go to
        // postJson.
        if (AppConstants.HTTP_PUT.equals(httpMethod)) {
            OkHttpManager.putJson(path, params, true, callback);
        } else if (AppConstants.HTTP_DELETE.equals(httpMethod)) {
            OkHttpManager.postJsonLogged(path, params, true, callback);
        } else {
            OkHttpManager.postJson(path, params, true, callback);
        }
        try {
            done.await();
        } catch (InterruptedException e) {
            // AsyncTask.cancel(true) interrupts this thread; the flag is restored and the task
            // gives up with null.
            Thread.currentThread().interrupt();
            return null;
        }
        return body[0];
    }
}

/*
 * Sends HTTP requests asynchronously through one shared OkHttpClient and passes each response to a
 * Callback supplied by the caller. Most methods put a base URL in front of the path, taken from
 * the "jalsarex.api_url" system property or a default. They encode parameters as a JSON body,
 * multipart form parts or a query string, then add the stored token and device id headers under
 * the conditions each method sets. getClient builds the client on first use, and every sending
 * method goes through it, so all requests share its timeouts. downloadFile is the one method that
 * supplies its own callback, writing the response body to a file.
 */
package com.jalsarex.music.net;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.application.AppManager;
import com.jalsarex.music.entity.SelecTimes;
import com.jalsarex.music.entity.dao.TLoginDao;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.Map;
import java.util.SortedMap;
import java.util.concurrent.TimeUnit;

public class OkHttpManager {
	/**
	 * Created lazily by getClient and then reused by every request method, so all requests share
	 * one connection pool and the timeouts below.
	 */
	private static OkHttpClient client = null;
	/**
	 * Timeouts in seconds set on the shared client: 60 to connect, 100 per read and 60 per write.
	 * Changing them affects every request.
	 */
	private static final int WRITE_TIMEOUT_SECONDS = 60;
	private static final int READ_TIMEOUT_SECONDS = 100;
	private static final int CONNECT_TIMEOUT_SECONDS = 60;
	private static final String TAG = "OkHttpManager";

	/**
	 * The private constructor means the class is used only through its static methods.
	 */
	private OkHttpManager() {
	}

	/**
	 * Double-checked creation: once the client exists, the outer null test skips the lock. The
	 * inner test, run under the class lock, stops two threads that both saw null from each
	 * building a client.
	 */
	public static OkHttpClient getClient() {
		if (null == client) {
			synchronized (OkHttpManager.class) {
				if (null == client) {
					client = new OkHttpClient.Builder()
							.connectTimeout(CONNECT_TIMEOUT_SECONDS,TimeUnit.SECONDS)
							.readTimeout(READ_TIMEOUT_SECONDS,TimeUnit.SECONDS)
							.writeTimeout(WRITE_TIMEOUT_SECONDS,TimeUnit.SECONDS).build();
				}
			}
		}
		return client;
	}

	/**
	 * Get请求
	 * 
	 * @param context
	 * @param map
	 * @param callback
	 */
	public static void getRequest(Context context, SortedMap<String, String> map, Callback callback) {
		// The query text from Utils.buildParam is appended straight after the base URL, and no
		// separator is added here.
		String strUrl = System.getProperty("jalsarex.api_url", "https://api.example/") + Utils.buildParam(map);
		TLoginDao tLoginDao = new TLoginDao(context);
		Request mRequest;
		// Token headers are added only when the application object exists, a non-empty value is
		// stored under "jalsarex_token", and the URL does not contain "login". For example, any
		// URL containing "login" is sent without headers even when a token is stored.
		if (AppManager.getInstance().getJalsarexApplication() != null &&
				!Utils.isEmpty(AppManager.getInstance().getJalsarexApplication().getPreference("jalsarex_token")) && !strUrl.contains("login")) {
			mRequest = new Request.Builder()
					.addHeader("jalsarex_token", AppManager.getInstance().getJalsarexApplication().getPreference("jalsarex_token"))
					.addHeader("device_id", Utils.getDeviceId(context))
					.url(strUrl).build();
		} else if (!Utils.isEmpty("") && !strUrl.contains("login")) {
			MyLog.d("token:", "");
			mRequest = new Request.Builder()
					.addHeader("jalsarex_token", "")
					.addHeader("device_id", Utils.getDeviceId(context))
					.url(strUrl).build();
		} else {
			// In this fallback the request has no headers at all, not even device_id.
			mRequest = new Request.Builder().url(strUrl).build();
		}
		// enqueue returns at once, and OkHttp calls the callback later on its own worker thread,
		// not on the caller's thread.
		getClient().newCall(mRequest).enqueue(callback);
	}
	

	public static interface ResultCallback{
		void onSuccess(Response response);
		void onError(Exception e);
	}

	/**
	 * Sends params as a single JSON object in a POST body. The caller's map is changed, because
	 * its "api_url" entry is removed before serialization, so a map reused afterwards no longer
	 * has that key.
	 */
	public static void postJson(String strUrl, Map<String, String> params, boolean hasToken, Callback callback) {
		strUrl = System.getProperty("jalsarex.api_url", "https://api.example/") + strUrl;
		params.remove("api_url");
		JSONObject jsonObject = new JSONObject();
		for (String key : params.keySet()) {
			// The "timesDOList" value must be a JSON array string; it is parsed into SelecTimes
			// objects so that it goes into the body as an array, not as a quoted string. Every
			// other value is put in as a string.
			if (key.equals("timesDOList")) {
				jsonObject.put(key, JSONArray.parseArray(params.get(key), SelecTimes.class));
			}else {
				jsonObject.put(key, params.get(key));
			}
		}
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
				jsonObject.toString());
		Request mRequest;
		// The header rule is the one used in getRequest, but hasToken must also be true; passing
		// false always sends the request without headers.
		if (hasToken && AppManager.getInstance().getJalsarexApplication() != null
				&& !Utils.isEmpty(AppManager.getInstance().getJalsarexApplication().getPreference("jalsarex_token")) && !strUrl.contains("login")) {
			mRequest = new Request.Builder()
					.addHeader("jalsarex_token", AppManager.getInstance().getJalsarexApplication().getPreference("jalsarex_token"))
					.addHeader("device_id",Utils.getDeviceId(AppManager.getInstance().getJalsarexApplication()))
					.url(strUrl)
					.post(body).build();
		} else {
			mRequest = new Request.Builder().url(strUrl).post(body).build();
		}
		getClient().newCall(mRequest).enqueue(callback);
	}
	/**
	 * Posts body1 unchanged as JSON to strUrl exactly as given. No base URL and no headers are
	 * added, so strUrl must be a full URL.
	 */
	public static void postRaw(String strUrl, String body1,Callback callback) {
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),body1);
		Request mRequest = new Request.Builder().url(strUrl).post(body).build();
		getClient().newCall(mRequest).enqueue(callback);
	}
	
	/**
	 * Uses the same body building and header rule as postJson, but sends the request with PUT.
	 */
	public static void putJson(String strUrl, Map<String, String> params, boolean hasToken, Callback callback) {
		strUrl = System.getProperty("jalsarex.api_url", "https://api.example/") + strUrl;
		params.remove("api_url");
		JSONObject jsonObject = new JSONObject();
		for (String key : params.keySet()) {
			if (key.equals("timesDOList")) {
				jsonObject.put(key, JSONArray.parseArray(params.get(key), SelecTimes.class));
			}else {
				jsonObject.put(key, params.get(key));
			}
		}
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
				jsonObject.toString());
		Request mRequest;
		if (hasToken && AppManager.getInstance().getJalsarexApplication() != null &&
				!Utils.isEmpty(AppManager.getInstance().getJalsarexApplication().getPreference("jalsarex_token")) && !strUrl.contains("login")) {
			mRequest = new Request.Builder()
					.addHeader("jalsarex_token", AppManager.getInstance().getJalsarexApplication().getPreference("jalsarex_token"))
					.addHeader("device_id",Utils.getDeviceId(AppManager.getInstance().getJalsarexApplication()))
					.url(strUrl).put(body).build();
		} else {
			mRequest = new Request.Builder().url(strUrl).put(body).build();
		}
		getClient().newCall(mRequest).enqueue(callback);
	}
	
	/**
	 * Adds the base URL like putJson but sends body1 as it is, with no "api_url" removal or
	 * parsing.
	 */
	public static void putRaw(String strUrl, String body1, boolean hasToken,Callback callback) {
		strUrl = System.getProperty("jalsarex.api_url", "https://api.example/") + strUrl;
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),body1);
		Request mRequest;
		if (hasToken && AppManager.getInstance().getJalsarexApplication() != null &&
				!Utils.isEmpty(AppManager.getInstance().getJalsarexApplication().getPreference("jalsarex_token")) && !strUrl.contains("login")) {
			mRequest = new Request.Builder()
					.addHeader("jalsarex_token", AppManager.getInstance().getJalsarexApplication().getPreference("jalsarex_token"))
					.addHeader("device_id",Utils.getDeviceId(AppManager.getInstance().getJalsarexApplication()))
					.url(strUrl).put(body).build();
		} else {
			mRequest = new Request.Builder().url(strUrl).put(body).build();
		}
		getClient().newCall(mRequest).enqueue(callback);
	}
	/**
	 * 带有参数的post请求
	 * @param strUrl
	 * @param map
	 * @param hasToken
	 * @param callback
	 */
	public static void getWithParams(String strUrl,SortedMap<String, String> map, boolean hasToken,Callback callback)  {
		// Replaces a "?&" sequence with "?", so a query built as "?&a=1" becomes "?a=1". The URL
		// is made from the base plus the map's query.
		strUrl = System.getProperty("jalsarex.api_url", "https://api.example/") + Utils.buildParam(map).replace("?&", "?");
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),"");
		Request mRequest;
		// With a token, the request is a POST with an empty JSON body. The fallback branch sets no
		// method, so the builder's default GET is sent with the URL alone.
		if (hasToken && AppManager.getInstance().getJalsarexApplication() != null
				&& !Utils.isEmpty(AppManager.getInstance().getJalsarexApplication().getPreference("jalsarex_token")) && !strUrl.contains("login")) {
			mRequest = new Request.Builder()
					.addHeader("jalsarex_token", AppManager.getInstance().getJalsarexApplication().getPreference("jalsarex_token"))
					.addHeader("device_id",Utils.getDeviceId(AppManager.getInstance().getJalsarexApplication()))
					.url(strUrl)
					.post(body).build();
		} else {
			mRequest = new Request.Builder().url(strUrl).build();
		}
		getClient().newCall(mRequest).enqueue(callback);
	}
	

	/**
	 * Builds the same JSON body as postJson and uses the same header rule, but sends the request
	 * with DELETE.
	 */
	public static void postJsonLogged(String strUrl, Map<String, String> params, boolean hasToken, Callback callback) {
		strUrl = System.getProperty("jalsarex.api_url", "https://api.example/") + strUrl;
		params.remove("api_url");
		JSONObject jsonObject = new JSONObject();
		for (String key : params.keySet()) {
			if (key.equals("timesDOList")) {
				jsonObject.put(key, JSONArray.parseArray(params.get(key), SelecTimes.class));
			} else {
				jsonObject.put(key, params.get(key));
			}
		}
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
				jsonObject.toString());
		Request mRequest;
		if (hasToken && AppManager.getInstance().getJalsarexApplication() != null &&
				!Utils.isEmpty(AppManager.getInstance().getJalsarexApplication().getPreference("jalsarex_token")) && !strUrl.contains("login")) {
			mRequest = new Request.Builder()
					.addHeader("jalsarex_token", AppManager.getInstance().getJalsarexApplication().getPreference("jalsarex_token"))
					.addHeader("device_id", Utils.getDeviceId(AppManager.getInstance().getJalsarexApplication()))
					.url(strUrl)
					.delete(body).build();
			// only header names are logged, the values carry the token
			MyLog.d(TAG,mRequest.headers().names().toString());
		} else {
			mRequest = new Request.Builder().url(strUrl).delete(body).build();
		}
		getClient().newCall(mRequest).enqueue(callback);
	}

	/**
	 * Uploads the file at filePathStr as one multipart form part, with the MIME type worked out
	 * from the path by guessMimeType.
	 */
	public static void uploadFile(String strUrl, String filePathStr, String fileName, Callback callback){
		strUrl = System.getProperty("jalsarex.api_url", "https://api.example/") + strUrl;
		MediaType mediaType = MediaType.parse(guessMimeType(filePathStr));
		MultipartBody.Builder build = new MultipartBody.Builder().setType(MultipartBody.FORM);
		build.addFormDataPart(mediaType.type(), fileName, RequestBody.create(mediaType, new File(filePathStr)));

		// Token and device headers are always added here, with no hasToken or "login" check.
		Request mRequest = new Request.Builder()
				.addHeader("jalsarex_token", AppManager.getInstance().getJalsarexApplication().getPreference("jalsarex_token"))
				.addHeader("device_id", Utils.getDeviceId(AppManager.getInstance().getJalsarexApplication()))
				.url(strUrl)
				.post(build.build())
				.build();

		getClient().newCall(mRequest).enqueue(callback);
	}

	/**
	 * 上传图片
	 * @param imgFile
	 * @param url
	 */
	public static void uploadImage(File imgFile, String url, Map<String, String> params, Callback callback){
		// The image is optional: with a null file, only the text parts from params are sent.
		String requestUrl = System.getProperty("jalsarex.api_url", "https://api.example/") + url;
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		if (imgFile != null) {
			// MediaType.parse() 里面是上传的文件类型。
			RequestBody body = RequestBody.create(MediaType.parse("image/*"), imgFile);
			// 参数分别为， 请求key ，文件名称 ， RequestBody
			builder.addFormDataPart("image", imgFile.getName(), body);
		}
		// As in postJson, the caller's map loses its "api_url" key.
		params.remove("api_url");
		for (String key : params.keySet()) {
			// Each remaining entry becomes a text form part named after its key.
			builder.addFormDataPart(key, params.get(key));
		}
		Request mRequest = new Request.Builder()
				.addHeader("jalsarex_token", AppManager.getInstance().getJalsarexApplication().getPreference("jalsarex_token"))
				.addHeader("device_id", Utils.getDeviceId(AppManager.getInstance().getJalsarexApplication()))
				.url(requestUrl)
				.post(builder.build())
				.build();
		getClient().newCall(mRequest).enqueue(callback);
	}

	private static String guessMimeType(String path) {
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		String contentTypeFor = fileNameMap.getContentTypeFor(path);
		if (contentTypeFor == null) {
			contentTypeFor = "image/*";
		}
		return contentTypeFor;
	}

	/**
	 * 下载文件
	 * @param path
	 * @param saveDir
	 * @param fileName
	 */
	public static void downloadFile(String path, String saveDir, String fileName){
		// Fetches path exactly as given, with no base URL or headers, and saves the body as
		// fileName inside saveDir. The method returns before the download finishes and reports no
		// result to the caller.
		Request request = new Request.Builder().url(path).build();
		getClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				InputStream is = null;
				byte[] buf = new byte[2048];
				int len = 0;
				FileOutputStream fos = null;
				try {
					// A non-success status closes the response and returns without creating a
					// file.
					if (!response.isSuccessful()) {
						response.close();
						return;
					}
					is = response.body().byteStream();
					// If a file with this name already exists, FileOutputStream truncates it, so
					// the old content is replaced.
					File file = new File(saveDir, fileName);
					fos = new FileOutputStream(file);
					// Copies in 2048-byte chunks until read returns -1 at the end of the stream.
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
					}
					fos.flush();
				} catch (IOException e) {
					// A failed copy is printed and its partial file removed, so no file means the
					// download failed.
					e.printStackTrace();
					if (fos != null)
						new File(saveDir, fileName).delete();
				} finally {
					// The finally block closes both streams whether the copy succeeded or failed.
					if (is != null)
						is.close();
					if (fos != null)
						fos.close();
				}
			}
		});
	}
}

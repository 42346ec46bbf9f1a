/*
 * Shows the splash screen with a per-second countdown, a skip button and a promotional image, then
 * moves on to NewMainActivity. initSwipeBack starts AppService. On Android M and above it first
 * asks for storage permissions through PermissionsActivity; below M it starts the timer at once.
 * The timer thread only posts messages, and countdownHandler does all view work on the main
 * thread. The countdown, the skip button, onResume, onRestart, a failed ad load and an ad with no
 * target all end in openMainScreen. Ad taps go through openAdvise to a detail screen or a browser.
 */
package com.jalsarex.music.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.acitivtynew.NewMainActivity;
import com.jalsarex.music.application.AppService;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.AllAdvise;
import com.jalsarex.music.ui.camera.PermissionsActivity;
import com.jalsarex.music.utils.CacheUtils;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.db.DatabaseHelper;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;
import com.jalsarex.music.utils.task.ApiTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * 启动页面
 */
public class Launcher extends BaseActivity implements View.OnClickListener{

	/**
	 * Storage permissions passed to PermissionsActivity. The answer comes back in onActivityResult
	 * under PERMISSION_REQUEST_CODE.
	 */
	private static String[] permissions = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	private static final int PERMISSION_REQUEST_CODE = 4;

	private ImageButton commonBtn,backBtn;
	private Button playerBtn,jumpBtn;
	private TextView versionText;
	private UseImageView backImg;
    private LinearLayout jumpedLayout,detailsLayout;
    private RelativeLayout adviseLayout,titleBar;
    /**
     * Created in initSwipeBack or onActivityResult. It is cancelled in onResume once the countdown
     * has ended, and in onDestroy.
     */
    private Timer timer=null;
    /**
     * The ads shown on this launch: the cached copy when one exists, otherwise the fresh response.
     */
    private List<AllAdvise> advises=null;
    /**
     * The fresh response, written to the "AllAdvise" cache for later launches.
     */
    private List<AllAdvise> cacheAdvises=null;
    private Bitmap adviseBitmap=null;
    private Launcher.CountdownTask countdownTask;
    /**
     * 图片异步下载
     */
    private AsyncImageLoader imageLoader;

    /**
     * Seconds left. The handler decrements it once per message and acts on the values 5, 3 and 1.
     */
    int countdown=6;

    /**
     * Runs on the main thread for each message sent by CountdownTask. With countdown starting at 6
     * and one message per second from time 0: tick 6 shows 6s; tick 5 also starts the ad request;
     * tick 3 reveals the ad layout if the cache holds ads and rewrites the cache; tick 1 leaves
     * the screen. At 0 only the decrement runs, and below 0 nothing else happens.
     */
    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		if(countdown >=0){
    			if (countdown == 5) {
    				loadAdvises();
				}
				if (countdown > 0) {
                jumpBtn.setText("跳过" + countdown + "s");
				}
				if (countdown == 3) {
					if (CacheUtils.readJson(Launcher.this, "AllAdvise").size() > 0) {
						titleBar.setVisibility(View.VISIBLE);
						adviseLayout.setVisibility(View.VISIBLE);
					}
					if (cacheAdvises!=null) {
						CacheUtils.writeJson(Launcher.this, JSONObject.toJSONString(cacheAdvises), "AllAdvise", false);
					}
				}
				if (countdown == 1) {
					String flag = app.getPreference("is_started");
					// A missing or different is_started preference marks the first launch. That
					// path records the flag and upgrades the database before opening the main
					// screen.
					if (Utils.isEmpty(flag) || !flag.equals("started")) {
						completeFirstLaunch();
			        }else {
			        	// Otherwise the main screen opens only while app.isActivityOnTop reports
			        	// this launcher on top, so an ad screen opened over it is left in place.
			        	if (app.isActivityOnTop(Launcher.this, "Launcher")) {
			        		openMainScreen();
						}
					}
				}
			}

            countdown--;
    	}
    };
    
	@Override
	public int getLayoutId() {
		// Sets the full-screen window flag as a side effect of supplying the layout id.
		if(Build.VERSION.SDK_INT>=19){
		}
		//设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		DisplayMetrics dm = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return R.layout.act_welcome;
	}
	
	@Override
	public void initView(View view) {
		backBtn=(ImageButton) view.findViewById(R.id.back_btn);
		backBtn.setVisibility(View.GONE);
		commonBtn=(ImageButton) view.findViewById(R.id.btn_common);
		commonBtn.setVisibility(View.GONE);
		playerBtn=(Button) view.findViewById(R.id.btn_player);
		playerBtn.setVisibility(View.GONE);
		versionText=(TextView) view.findViewById(R.id.version);
		backImg=(UseImageView)view.findViewById(R.id.back_img);
		backImg.setOnClickListener(this);
		jumpedLayout=(LinearLayout) view.findViewById(R.id.jumped_btn);
        jumpedLayout.setOnClickListener(this);
        detailsLayout = (LinearLayout)view.findViewById(R.id.details_layout);
        adviseLayout = (RelativeLayout)view.findViewById(R.id.advise_layout);
        titleBar=(RelativeLayout)view.findViewById(R.id.fact_title_bar);

        detailsLayout.setOnClickListener(this);

        jumpBtn = (Button)view.findViewById(R.id.jump_btn);
        jumpBtn.setOnClickListener(this);

        imageLoader = new AsyncImageLoader(this);
	}
	
	@Override
	public void initSwipeBack(Context context) {
		// Initialises the application object, then starts AppService with an explicit component
		// plus the custom action.
		app.initialize();
		
		versionText.setText("版本 v" + Utils.getVersion(this));

		Intent intent = new Intent(getApplicationContext(), AppService.class);
		intent.setAction("com.jalsarex.music.application.JALSAREX_APP_SERVICE");
		startService(intent);

        // Below M, the timer is started here. On M and above it is created in
        // onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions();
        } else {
            timer = new Timer();
            countdownTask = new Launcher.CountdownTask();
            timer.schedule(countdownTask, 0, 1000);
            // The ad layout stays hidden until tick 3 reveals it.
            adviseLayout.setVisibility(View.GONE);
        }
		
        super.initSwipeBack(context);
	}

    @Override
    protected void onResume() {
    	// countdown reaches 0 only after tick 1 has been handled. So coming back to the launcher
    	// after that point stops the timer, drops queued ticks and leaves for the main screen.
    	if (countdown <= 0) {
        	if(timer != null){
        		timer.cancel();
        		countdownTask.cancel();
    		}

			countdownHandler.removeCallbacksAndMessages(null);
            openMainScreen();
		}

        super.onResume();
    }

    /**
     * Only posts an empty message, so that all view work happens in countdownHandler on the main
     * thread.
     */
    class CountdownTask extends TimerTask{

         @Override
          public void run() {
        	countdownHandler.sendEmptyMessage(0);
        }
    }
	
	/**
	 * Called at tick 5, a GET with only the endpoint under the empty key. When the response has
	 * data, the first ad is shown, and the cached list wins over the fresh one. The fresh list is
	 * cached whenever it is non-empty, so once a cache exists each launch shows the ads fetched on
	 * an earlier launch. A null response, one without data, or an empty ad list opens the main
	 * screen at once.
	 */
	private void loadAdvises(){
        SortedMap<String, String> params=new TreeMap<String, String>();
        params.put("", "adminAction_getAllAdvise.do");
        
        ApiTask task = new ApiTask(Launcher.this){
        	 @Override
                protected void onPostExecute(JSONObject result) {
                    super.onPostExecute(result);
                    if (result != null && result.get("data") !=null) {
                    	if(CacheUtils.readJson(Launcher.this, "AllAdvise").size() > 0){
                    		advises=JSONArray.parseArray(CacheUtils.readJson(Launcher.this, "AllAdvise").get(0).toString(), AllAdvise.class);
						}else{
			                advises = new ArrayList<AllAdvise>();
		                    advises = Utils.getResults(Launcher.this,result,AllAdvise.class);
						}
	                  
	                    //缓存页面信息
	                    cacheAdvises = new ArrayList<AllAdvise>();
	                    cacheAdvises = Utils.getResults(Launcher.this,result,AllAdvise.class);
	                    if (cacheAdvises!=null && cacheAdvises.size() > 0) {
	                    	CacheUtils.writeJson(Launcher.this, JSONObject.toJSONString(cacheAdvises), "AllAdvise", false);
						}
	                        if (advises.size() > 0) {
	                        	// Tries the image loader's bitmap first. When that returns null,
	                        	// the image is loaded asynchronously into backImg with a
	                        	// placeholder.
	                        	adviseBitmap = imageLoader.getBitmapFromAsyn(Launcher.this, "https://www.jalsarex.com/"+advises.get(0).getAdviseImg());
	                        	if (adviseBitmap != null) {
	                        		backImg.setImageBitmap(adviseBitmap);
								}else{
									imageLoader.showImageAsync(backImg, "https://www.jalsarex.com/" + advises.get(0).getAdviseImg(), R.drawable.icon_active_no_img);
								}
	                        	// userType 0 hides the details entry; openAdvise navigates only
	                        	// for userType 1.
	                        	if (advises.get(0).getUserType() == 0) {
	                        		detailsLayout.setVisibility(View.GONE);
								}
							}else{
								openMainScreen();
							}
					}else{
						openMainScreen();
					}
                }
        };

        task.setShowProgress(false);
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);
    }
	
	/**
	 * Writes the started flag first, so later launches take the normal path. onUpgrade is then
	 * called directly, from version 1 to 2, on the readable database and connection source.
	 */
	public void completeFirstLaunch() {
		app.putPreference("is_started", "started");

        DatabaseHelper dbHelper = new DatabaseHelper(Launcher.this);
        dbHelper.onUpgrade(dbHelper.getReadableDatabase(), dbHelper.getConnectionSource(), 1, 2);

		openMainScreen();
	}

	
	/**
	 * 打开主界面
	 */
	public void openMainScreen(){
		// Opens the main screen and closes the launcher, once: a launcher already closing has
		// opened it.
		if (isFinishing()) {
			return;
		}
		// Reached from tick 1, the skip button, onResume, onRestart, a failed ad load and an ad
		// with no target.
		startActivity(new Intent(Launcher.this, NewMainActivity.class));
		//启动就finsh
		finish();
	}

	@Override
	protected void onRestart() {
		// Android calls this when the stopped launcher comes back to the foreground, e.g. after an
		// ad target opened over it is closed. The launcher then goes straight on to the main
		// screen.
		openMainScreen();
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			// The image and the details area both open the ad, but only after the ad list has
			// loaded and is non-empty.
			if (advises!=null && advises.size() >0) {
            openAdvise();
			}
			break;
		case R.id.details_layout:
			if (advises!=null && advises.size() > 0) {
				openAdvise();
			}
			break;
		case R.id.jump_btn:
            openMainScreen();
			break;
		default:
			break;
		}
	}
	
	public void openAdvise() {
		// Logs an ad_click event through Umeng analytics before navigating.
		MobclickAgent.onEventValue(this, "ad_click", null, 0);

		// Only userType 1 navigates. adviseType picks the target, with adviseExt1 as the id for
		// types 1, 3, 4 and 5. Type 2 and any unlisted type leave intent null, which opens the
		// main screen instead.
		if (advises.get(0).getUserType() == 1) {
			Intent intent = null;
			switch (advises.get(0).getAdviseType()) {
				case 0:
					Uri uri = Uri.parse(advises.get(0).getAdviseHtml());
					Utils.htmlEncode(advises.get(0).getAdviseHtml());
					// 非http链接时intent保持为null，下面统一打开主界面
					if (uri.toString().startsWith("http")) {
						intent = new Intent(Intent.ACTION_VIEW, uri);
					}
					break;
				case 1:
					intent = new Intent(Launcher.this, MusicDetailActivity.class);

					intent.putExtra("MusicId",advises.get(0).getAdviseExt1()+"");
					intent.putExtra("MusicName","歌曲");
					break;
				case 2:
					break;
				case 3:
					//专辑详情
					intent = new Intent(Launcher.this,AblumDetailsActivity.class);
					intent.putExtra("AblumId",advises.get(0).getAdviseExt1()+"");
					break;
				case 4:
					//活动详情
					intent = new Intent(Launcher.this, ActDetailsActivity.class);
					intent.putExtra("superId", advises.get(0).getAdviseExt1() + "");
					break;
				case 5:
					//话题详情
					intent = new Intent(Launcher.this, TopicDetailsActivity.class);
					intent.putExtra("commId", advises.get(0).getAdviseExt1() + "");
					break;
			}

			if (intent==null) {
				openMainScreen();
			}else{
				startActivity(intent);
				onPause();
			}
		}else{
			Utils.showToast("还没有内容", Launcher.this);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the timer and clears queued ticks, so no message reaches the handler after
		// destruction.
		if(timer != null){
			timer.cancel();
			countdownTask.cancel();
		}
		countdownHandler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}


	/**
	 * 申请权限
	 */
	private void requestPermissions() {
		PermissionsActivity.startForResult(this, PERMISSION_REQUEST_CODE, permissions);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A denial closes the launcher. Any other result starts the countdown from time 0,
		// cancelling any earlier task first.
		if (requestCode == PERMISSION_REQUEST_CODE) {
			if (resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
				finish();
			}else{
				timer = new Timer();
				if(timer != null){
		        	if(countdownTask!= null){
		        		countdownTask.cancel();
					}
		        	countdownTask = new Launcher.CountdownTask();
		            timer.schedule(countdownTask, 0, 1000);
				}
				adviseLayout.setVisibility(View.GONE);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

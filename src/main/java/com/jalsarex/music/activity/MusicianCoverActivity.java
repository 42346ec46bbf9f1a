/*
 * Lets a user view, add and delete the cover photos of a musician's page, backed by server calls
 * made through ApiTask. Each resume fetches the covers for the superId passed in the Intent. It
 * puts entries whose getMusicerFlag() is 1 first in coverList, then redraws both the three fixed
 * slots and a looping CycleViewPager from that list. Adding goes through a bottom dialog to the
 * camera or gallery and then a square crop; the result is saved to temp.jpg, shown in the next
 * free slot, appended to coverList as a local entry, and followed two seconds later by a reload.
 * Deleting asks for confirmation, posts the delete and removes the entry locally; if the deleted
 * entry was flagged, it posts the new first entry as main. coverList is the shared state: slot i,
 * delete button i and badge i all stand for coverList.get(i).
 */
package com.jalsarex.music.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.ADInfo;
import com.jalsarex.music.entity.MusicianBacks;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.ViewFactory;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.FileUtil;
import com.jalsarex.music.utils.images.UseImageView;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.CycleViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Registered as the click listener for the back button, the three cover images, their delete
 * buttons and the add area; onClick dispatches on the view id.
 */
public class MusicianCoverActivity extends BaseActivity implements View.OnClickListener {

	public static final String IMAGE_MIME_TYPE = "image/*";
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; the cover detail
	 * screen uses the literal 3, which must stay distinct from these three.
	 */
	public static final int REQUEST_GALLERY  = 0;
	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_CROP = 2;
	
	/**
	 * Overwritten by every scheduleUpload call; being static, the last file and URL are shared by
	 * all instances and outlive this one.
	 */
	public static File uploadFile;
	public static String uploadUrl;
	private ImageButton backBtn;
	/**
	 * Set when the camera option is chosen and read again in onActivityResult to rebuild the same
	 * external-storage path for cropping.
	 */
	private String cameraFileName;
	private FileUtil fileUtil;
	/**
	 * Set by startCrop and read when REQUEST_CROP returns, to open the cropped image.
	 */
	private Uri cropOutputUri;
	/**
	 * Id from the launching Intent, used to load the covers; deleteCover and setMainCover take a
	 * per-cover id through a parameter of the same name that shadows this field.
	 */
	private String superId;
	private TextView titleText;
	private CycleViewPager cycleViewPager;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ADInfo> adInfos = new ArrayList<ADInfo>();
	/**
	 * Covers in the order the server returned them; coverList holds the display order built from
	 * it.
	 */
	private List<MusicianBacks> backList;
	private List<MusicianBacks> coverList = new ArrayList<MusicianBacks>();
	private RelativeLayout cover01Layout;
	private RelativeLayout cover02Layout;
	private RelativeLayout cover03Layout;
	private UseImageView cover01;
	private UseImageView cover02;
	private UseImageView cover03;
	private ImageView delete01Btn;
	private ImageView delete02Btn;
	private ImageView delete03Btn;	
	private Button mainCoverBtn1;
	private Button mainCoverBtn2;
	private Button mainCoverBtn3;	
	
	private AsyncImageLoader imageLoader;
	private LinearLayout addCoverLayout;
	
	@Override
	public int getLayoutId() {
		return R.layout.fact_musician_cover;
	}

	@Override
	public void initView(View contentView) {
		backBtn = (ImageButton) contentView.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		superId = getIntent().getStringExtra("superId");
		titleText=(TextView) contentView.findViewById(R.id.musician_setting_cover_txt);
		titleText.setText("添加"+getIntent().getStringExtra("musicianName").toString()+"的主页封面");
		
		cover01Layout = (RelativeLayout) contentView.findViewById(R.id.musician_cover_01_layout);
		cover02Layout = (RelativeLayout) contentView.findViewById(R.id.musician_cover_02_layout);
		cover03Layout = (RelativeLayout) contentView.findViewById(R.id.musician_cover_03_layout);
		
		cover01= (UseImageView) contentView.findViewById(R.id.musician_cover_01);
		cover01.setOnClickListener(this);

		cover02= (UseImageView) contentView.findViewById(R.id.musician_cover_02);
		cover02.setOnClickListener(this);

		cover03= (UseImageView) contentView.findViewById(R.id.musician_cover_03);
		cover03.setOnClickListener(this);

		delete01Btn= (ImageView) contentView.findViewById(R.id.delete_01_btn);
		delete01Btn.setOnClickListener(this);

		delete02Btn= (ImageView) contentView.findViewById(R.id.delete_02_btn);
		delete02Btn.setOnClickListener(this);
		
		delete03Btn= (ImageView) contentView.findViewById(R.id.delete_03_btn);
		delete03Btn.setOnClickListener(this);
		
		mainCoverBtn1= (Button) contentView.findViewById(R.id.is_main_cover);
		mainCoverBtn2= (Button) contentView.findViewById(R.id.is_main_cover_02);
		mainCoverBtn3= (Button) contentView.findViewById(R.id.is_main_cover_03);
		
		imageLoader = new AsyncImageLoader(this);

		addCoverLayout = (LinearLayout) contentView.findViewById(R.id.add_cover_layout);
		addCoverLayout.setOnClickListener(this);
	}

	@Override
	public void initSwipeBack(Context mContext) {
		// All temp.jpg reads and writes in this class go through this FileUtil, so the crop
		// output, the saved bitmap and the uploaded file are the same file in the app's picture
		// folder.
		this.fileUtil = new FileUtil(app.getFolderPath("picture"));
		super.initSwipeBack(mContext);
	}
	
	@Override
	protected void onResume() {
		// Android delivers onActivityResult before onResume, so returning from the picker, crop or
		// detail screens also triggers this refetch.
		loadCovers(superId);
		super.onResume();
	}
	
	private void loadCovers(String superId){
		SortedMap<String, String> urlParams = new TreeMap<String, String>();
	    urlParams.put("", "newMusicerAction_getBacks.do?");
	    urlParams.put("superId=", superId);
	    ApiTask t = new ApiTask(this) {
	        @SuppressWarnings("rawtypes")
			@Override
	        protected void onPostExecute(JSONObject jsonObject) {
	            super.onPostExecute(jsonObject);
	            // A response without a data field is ignored, leaving the previous coverList and
	            // views unchanged.
	            if (jsonObject != null && jsonObject.get("data")  != null) {
			        backList = new ArrayList<MusicianBacks>();
			        backList = Utils.getResults(MusicianCoverActivity.this, jsonObject, MusicianBacks.class);
			        coverList = new ArrayList<MusicianBacks>();
			        // Two passes keep the server order within each group: flags 0, 1, 0 for covers
			        // A, B, C give the display order B, A, C.
			        for(int i=0; i<backList.size();i++){
				        if(backList.get(i).getMusicerFlag() == 1){
				        	coverList.add(backList.get(i));
				        }
			        }
			        for(int i=0; i<backList.size();i++){
				        if(backList.get(i).getMusicerFlag()!=1){
				        	coverList.add(backList.get(i));
				        }
			        }	        
			        
			        // The nowImg extra is only used when coverList is empty, as the single image
			        // in the pager.
			        updateCycleViewPager(coverList, getIntent().getStringExtra("nowImg"));
			        updateCoverViews(coverList);
	            }
	        }
	    };
	    t.setHttpMethod("GET");
	    t.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, urlParams);
	}
	

	
	private void updateCoverViews(List<MusicianBacks> dataList){
	      // Slot i shows coverList.get(i) with its delete button; slots past the list length show
	      // the stub image and hide their delete button.
	      if(dataList == null || dataList.size() == 0){
	    	  cover01.setImageResource(R.drawable.icon_stub);
	    	  cover02.setImageResource(R.drawable.icon_stub);
	    	  cover03.setImageResource(R.drawable.icon_stub);
	    	  delete01Btn.setVisibility(View.GONE);
	    	  delete02Btn.setVisibility(View.GONE);
	    	  delete03Btn.setVisibility(View.GONE);	   	
	      }else if(dataList != null && dataList.size() == 1){
	    	  delete01Btn.setVisibility(View.VISIBLE);
	    	  delete02Btn.setVisibility(View.GONE);
	    	  delete03Btn.setVisibility(View.GONE);	
	    	  // Stored image paths are relative, so the host is prefixed; icon_topic_img is passed
	    	  // along with the URL while loading.
	    	  imageLoader.showImageAsync(cover01, "https://www.app-host.example/"+dataList.get(0).getMusicerImg(), R.drawable.icon_topic_img);
	    	  cover02.setImageResource(R.drawable.icon_stub);
	    	  cover03.setImageResource(R.drawable.icon_stub);
	      }else if(dataList != null && dataList.size() == 2){
	    	  delete01Btn.setVisibility(View.VISIBLE);
	    	  delete02Btn.setVisibility(View.VISIBLE);
	    	  delete03Btn.setVisibility(View.GONE);			    
	    	  imageLoader.showImageAsync(cover01, "https://www.app-host.example/"+dataList.get(0).getMusicerImg(), R.drawable.icon_topic_img);
	    	  imageLoader.showImageAsync(cover02, "https://www.app-host.example/"+dataList.get(1).getMusicerImg(), R.drawable.icon_topic_img);
	    	  cover03.setImageResource(R.drawable.icon_stub);		    	
	      }else if(dataList != null && dataList.size() == 3){
	    	  delete01Btn.setVisibility(View.VISIBLE);
	    	  delete02Btn.setVisibility(View.VISIBLE);
	    	  delete03Btn.setVisibility(View.VISIBLE);			    	  
	    	  imageLoader.showImageAsync(cover01, "https://www.app-host.example/"+dataList.get(0).getMusicerImg(), R.drawable.icon_topic_img);
	    	  imageLoader.showImageAsync(cover02, "https://www.app-host.example/"+dataList.get(1).getMusicerImg(), R.drawable.icon_topic_img);
	    	  imageLoader.showImageAsync(cover03, "https://www.app-host.example/"+dataList.get(2).getMusicerImg(), R.drawable.icon_topic_img);			    	  
	      }
	      // All badges are hidden first, then shown for each flagged entry; index 0 maps to the
	      // first badge, 1 to the second, and any higher index to the third.
	      mainCoverBtn1.setVisibility(View.GONE);
	      mainCoverBtn2.setVisibility(View.GONE);
	      mainCoverBtn3.setVisibility(View.GONE);
	      for(int i=0; i<dataList.size(); i++){
	    	  if(dataList.get(i).getMusicerFlag() == 1){
	    		  if(i== 0){
	    			  mainCoverBtn1.setVisibility(View.VISIBLE);
	    		  }else if(i== 1){
	    			  mainCoverBtn2.setVisibility(View.VISIBLE);
	    		  }else{
	    			  mainCoverBtn3.setVisibility(View.VISIBLE);
	    		  }
	    	  }
	      }	
	}	
	

	/**
	 * 填充无限轮播页面数据
	 */
	private void updateCycleViewPager(List<MusicianBacks> dataList, String defaultImg) {

		// Both lists are rebuilt from scratch on every call, so the pager never keeps views from
		// an earlier list.
		adInfos = new ArrayList<ADInfo>();
		imageViews = new ArrayList<ImageView>();
		// An empty or null list still yields one entry, so the adInfos.get calls below always have
		// an element to read.
		if(dataList != null && dataList.size()> 0){
			for (int i = 0; i < dataList.size(); i++) {
				ADInfo info = new ADInfo();
				info.setUrl(dataList.get(i).getMusicerImg());
				adInfos.add(info);
			}
		}else{
			for (int i = 0; i < 1; i++) {
				ADInfo info = new ADInfo();
				info.setUrl(defaultImg);
				adInfos.add(info);
			}			
		}
		
		// The pager is a fragment from the layout; when it is not found, the lists are still built
		// but nothing is shown.
		cycleViewPager = (CycleViewPager) getSupportFragmentManager().findFragmentById(
				R.id.musician_cycle_viewpager_content);

		// 将最后一个ImageView添加进来
		imageViews.add(ViewFactory.getImageView(this, "https://www.app-host.example/"
						+ adInfos.get(adInfos.size() - 1).getUrl()));
		// With the extra views added before and after this loop, n entries give n+2 views: covers
		// A, B, C become C, A, B, C, A, so the pager can wrap from either end.
		for (int i = 0; i < adInfos.size(); i++) {
			imageViews.add(ViewFactory.getImageView(this, "https://www.app-host.example/"
							+ adInfos.get(i).getUrl()));
		}
		// 将第一个ImageView添加进来
		imageViews.add(ViewFactory.getImageView(this, "https://www.app-host.example/"
						+ adInfos.get(0).getUrl()));
		// 设置循环，在调用setData方法前调用
		if (cycleViewPager != null && imageViews != null && adInfos != null){
			cycleViewPager.setCycle(true);
			cycleViewPager.setData(imageViews, adInfos, adClickListener);
			// Automatic paging is turned on only when there are at least two images; with one
			// image the pager stays still.
			if(adInfos!= null && adInfos.size()>1){
				cycleViewPager.setWheel(true);
			}
			cycleViewPager.setTime(5000);
			cycleViewPager.setIndicatorCenter();		
		}
	}

	/**
	 * 轮播图片监听
	 */
	private CycleViewPager.OnPageClickListener adClickListener = new CycleViewPager.OnPageClickListener() {
		@Override
		public void onPageClick(ADInfo info, int position, View imageView) {
			if (cycleViewPager.isCycle()) {
			}
		}
	};	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.add_cover_layout:
			// coverList also counts a just-added local entry, so the limit of three includes an
			// upload still waiting for the reload.
			if(coverList != null && coverList.size() < 3){
				showPhotoSourceDialog();
			}else{
				Utils.showToast("封面照片最多可以添加三张",this);
			}
			break;
		case R.id.musician_cover_01:
			// Each slot opens the detail screen only when coverList has an entry at that index, so
			// tapping a stub slot does nothing.
			if(coverList.size() >0){
				openCoverDetail(0);
			}
			break;
		case R.id.delete_01_btn:
			confirmDeleteCover(0);
			break;
		case R.id.musician_cover_02:
			if(coverList.size() >1){
				openCoverDetail(1);
			}			
			break;
		case R.id.delete_02_btn:
			confirmDeleteCover(1);
			break;
		case R.id.musician_cover_03:
			if(coverList.size() >2){
				openCoverDetail(2);
			}				
			break;
		case R.id.delete_03_btn:
			confirmDeleteCover(2);
			break;
	    }
	}
	private void openCoverDetail(int index){
		if(coverList != null && coverList.size()>0){
			Intent intent = new Intent(this, CoverDetailActivity.class);
			intent.putExtra("Code","1");
			// The whole list goes as JSON plus the tapped index as a string; the detail screen's
			// result with request code 3 returns an updated list under the key images.
			intent.putExtra("images", JSONArray.toJSONString(coverList));
			intent.putExtra("position", index+"");
			startActivityForResult(intent,3);
		}
	}
	
	private void showPhotoSourceDialog(){
		final Dialog dialog = new Dialog(this,R.style.dialog);
	    View inflate = this.getLayoutInflater().inflate(R.layout.dialog_head_select, null);
	    
	    LinearLayout lCamera=(LinearLayout)inflate.findViewById(R.id.ll_sex_man);
	    LinearLayout lPic=(LinearLayout)inflate.findViewById(R.id.ll_sex_woman);
	    LinearLayout lCancal=(LinearLayout)inflate.findViewById(R.id.ll_cencal_woman);
	    TextView topStr = (TextView) inflate.findViewById(R.id.top_selector);
	    topStr.setText("拍照");
	    TextView bottomStr = (TextView) inflate.findViewById(R.id.bottom_selector);
	    bottomStr.setText("相册");

	    dialog.setContentView(inflate, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    // The window attributes are edited and applied before show, giving a full-width dialog
	    // with y set to the display height.
	    WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
	    wl.x = 0;
	    wl.y = getWindowManager().getDefaultDisplay().getHeight();
	    wl.width = WindowManager.LayoutParams.MATCH_PARENT;
	    wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    dialog.onWindowAttributesChanged(wl);
	    dialog.show();
	    
	    lCamera.setOnClickListener(new View.OnClickListener(){  //拍照
			@Override
			public void onClick(View arg0) {
	        		cameraFileName = "temp.jpg";
			    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			    	// The camera writes its photo straight to this file; onActivityResult rebuilds
			    	// the same path from cameraFileName.
			    	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), cameraFileName)));
			        startActivityForResult(intent, REQUEST_CAMERA);
			        dialog.dismiss();
			}
	    });
	    
	    
	    lPic.setOnClickListener(new View.OnClickListener(){  //相册
			@Override
			public void onClick(View arg0) {
		    		Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		    		photoPickerIntent.setType(IMAGE_MIME_TYPE);
		    		// The chooser lets the user pick any app that returns an image; its URI comes
		    		// back as the result's data.
		    		Intent intent = Intent.createChooser(photoPickerIntent, null);
		    		startActivityForResult(intent, REQUEST_GALLERY);
			        dialog.dismiss();
			}
	    });
	    
	    lCancal.setOnClickListener(new View.OnClickListener(){  //取消
			@Override
			public void onClick(View arg0) {
			        dialog.dismiss();
			}
	    });
	}
	
	public void startCrop(Uri uri) {
    	// Asks a crop activity for a square result: aspect 1 to 1 and output 300 by 300 pixels,
    	// written as JPEG to cropOutputUri.
    	Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        
        try {
			// If getCanonicalPath throws, the exception is dropped and cropOutputUri keeps the
			// value it had before.
			cropOutputUri = Uri.parse("file:///" + fileUtil.getFile("temp.jpg").getCanonicalPath());
		} catch (IOException e) {}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, REQUEST_CROP);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
	  	// 选图后截图
		if (resultCode == RESULT_OK) {// 此处的RESULT_OK是系统自定义得一个常量
			switch (requestCode) {
			case REQUEST_GALLERY:
				// Gallery results carry the picked image's URI as their data.
				startCrop(imageReturnedIntent.getData());
				break;
			case REQUEST_CAMERA:
		    	startCrop(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + cameraFileName)));
				break;
			case REQUEST_CROP:
				Bitmap img = null;
				try {
					// The cropped file is decoded, rewritten to temp.jpg and shown before the
					// upload is scheduled, so scheduleUpload gets the same image the user sees.
					img = BitmapFactory.decodeStream(getContentResolver().openInputStream(cropOutputUri));
				} catch (FileNotFoundException e) {}
				saveTempBitmap(img);
				showCoverBitmap(img);
				Utils.showToast("正在上传封面…",this);
				// The upload URL carries the logged-in user's id as back.musicerUserid.
				scheduleUpload(fileUtil.getFile("temp.jpg"), "https://www.app-host.example/uploadAction_iosUpImgBgs.do?&back.musicerUserid=" + app.getLoginUserId(this) + "&uploadify=");
				break;
		    }
		}	
		
		// Checked outside the switch because 3 matches none of its cases; the returned list fully
		// replaces coverList before both views are redrawn.
		if(requestCode == 3 && resultCode == RESULT_OK){
			Bundle bun=imageReturnedIntent.getExtras(); 
			coverList = new ArrayList<MusicianBacks>();
			coverList = JSONArray.parseArray(bun.getString("images"), MusicianBacks.class);
			adInfos = null ;
			updateCycleViewPager(coverList, getIntent().getStringExtra("nowImg"));
			updateCoverViews(coverList);
		}
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);	
	}
	/**
	 * Puts the new bitmap in the first free slot: with no covers it goes to slot 1, with one to
	 * slot 2, with two to slot 3. onClick opens the picker only below three covers, so these three
	 * cases are the ones handled.
	 */
	private void showCoverBitmap(Bitmap dataBitmap){
	      if(coverList == null || coverList.size() == 0){
	    	  cover01.setImageResource(R.drawable.icon_stub);
	    	  cover02.setImageResource(R.drawable.icon_stub);
	    	  cover03.setImageResource(R.drawable.icon_stub);
	    	  delete01Btn.setVisibility(View.GONE);
	    	  delete02Btn.setVisibility(View.GONE);
	    	  delete03Btn.setVisibility(View.GONE);
	    	  cover01.setImageBitmap(dataBitmap);
	      }else if(coverList != null && coverList.size() == 1){
	    	  delete01Btn.setVisibility(View.VISIBLE);
	    	  delete02Btn.setVisibility(View.GONE);
	    	  delete03Btn.setVisibility(View.GONE);	
	    	  imageLoader.showImageAsync(cover01, "https://www.app-host.example/"+coverList.get(0).getMusicerImg(), R.drawable.icon_topic_img);
	    	  cover02.setImageBitmap(dataBitmap);
	    	  cover03.setImageResource(R.drawable.icon_stub);
	      }else if(coverList != null && coverList.size() == 2){
	    	  delete01Btn.setVisibility(View.VISIBLE);
	    	  delete02Btn.setVisibility(View.VISIBLE);
	    	  delete03Btn.setVisibility(View.GONE);			    
	    	  imageLoader.showImageAsync(cover01, "https://www.app-host.example/"+coverList.get(0).getMusicerImg(), R.drawable.icon_topic_img);
	    	  imageLoader.showImageAsync(cover02, "https://www.app-host.example/"+coverList.get(1).getMusicerImg(), R.drawable.icon_topic_img);
	    	  cover03.setImageBitmap(dataBitmap);		    	
	      }
		
	      mainCoverBtn1.setVisibility(View.GONE);
	      mainCoverBtn2.setVisibility(View.GONE);
	      mainCoverBtn3.setVisibility(View.GONE);
	      // Badge logic matches updateCoverViews, but it runs before the new entry is appended, so
	      // the new image never gets a badge.
	      if(coverList != null && coverList.size()>0){
			      for(int i=0; i<coverList.size(); i++){
			    	  if(coverList.get(i).getMusicerFlag() == 1){
			    		  if(i== 0){
			    			  mainCoverBtn1.setVisibility(View.VISIBLE);
			    		  }else if(i== 1){
			    			  mainCoverBtn2.setVisibility(View.VISIBLE);
			    		  }else{
			    			  mainCoverBtn3.setVisibility(View.VISIBLE);
			    		  }
			    	  }
			     }	
	        }	
	      // The appended entry holds a local absolute path and no server id. It keeps slot indexes
	      // and the three-cover limit in step until the reload replaces coverList with the
	      // server's list.
	      if(coverList != null){
		      MusicianBacks musicianBacks = new MusicianBacks();
		      musicianBacks.setMusicerImg(fileUtil.getFile("temp.jpg").getAbsolutePath());
		      coverList.add(musicianBacks);
	         }
	}	
	
    /**
     * Created with the activity on the main thread, so handleMessage runs there and can redraw
     * views through loadCovers.
     */
    Handler reloadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            System.gc();
            loadCovers(superId);
        }
    };
    
    /**
     * Stores the file and URL in the public static fields and schedules a reload of the covers two
     * seconds later; it returns 0 on every call.
     */
    public int scheduleUpload(File file, String url) {	    
        uploadFile = file;
        uploadUrl = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
        	// The background thread only posts a delayed message; the reload itself runs on the
        	// handler's thread.
        	reloadHandler.sendEmptyMessageDelayed(0, 2000);
            }
        }).start();
	    return 0;
	}
  
    private void saveTempBitmap(Bitmap dataBitmap){
      fileUtil.saveFile("temp.jpg", dataBitmap);
    }
  	
    /**
     * Asks for confirmation before deleting the cover in slot index; tapping outside the dialog
     * does not close it, so the user must choose one of the two buttons.
     */
    public void confirmDeleteCover(final int index){
		final Dialog dialog = new Dialog(this,R.style.MyDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_on_del_alb, null);
		TextView intro = (TextView) view.findViewById(R.id.del_alb_txt);
		intro.setText("确定删除这个封面吗");
		Button canalBtn = (Button) view.findViewById(R.id.cencal_btn);
		Button okBtn = (Button) view.findViewById(R.id.ok_btn);
		
		canalBtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				if(coverList.size()>0){
					// The cover's server id is sent as superId; the slot index is passed along so
					// the success handler can remove the same entry locally.
					deleteCover(index, coverList.get(index).getId()+"");
				}
				dialog.dismiss();
			}
		});	
		
		//设置操作
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.getWindow().getAttributes().y = 0;
		dialog.show();
		
		getWindowManager().getDefaultDisplay(); 
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Width is applied after show, through setAttributes, so the dialog takes the fixed dimen
		// width.
		lp.width = getResources().getDimensionPixelSize(R.dimen.dimen_373_dip);
		dialog.getWindow().setAttributes(lp);
    }	
    
	/**
	 * Posts a delete for one cover id. On success it removes coverList[index] and redraws; other
	 * responses show the server's msg text and leave the list unchanged.
	 */
	public void deleteCover(final int index, String superId){
       	SortedMap<String, String> urlParams = new TreeMap<String, String>();
       	urlParams.put("", "newMusicerAction_doDeleteBack.do?");
        urlParams.put("superId=", superId);
        ApiTask t=new ApiTask(this){
        	@Override
        	protected void onPostExecute(JSONObject jsonObject) {
        		super.onPostExecute(jsonObject);
    	        if (jsonObject != null && jsonObject.get("data")  != null) {
    	        	// Only the code 000000 counts as success; any other code shows the server's
    	        	// message.
    	        	if(jsonObject.get("code").toString().equals("000000")){
    	        		Utils.showToast("删除成功", MusicianCoverActivity.this);
    	        		
    	        		// The flag is read before remove, because the entry is gone afterwards;
    	        		// removing a flagged cover from A(main), B, C leaves B, C and makes B the
    	        		// new main.
    	        		boolean deleteMain = false; 
    	        		if(coverList.get(index).getMusicerFlag() == 1){
    	        			deleteMain = true;
    	        		}
    	        		coverList.remove(index);
    	        		updateCoverViews(coverList);
    	        		updateCycleViewPager(coverList, getIntent().getStringExtra("nowImg"));
    	        		if(deleteMain){
    	        			// When the last cover is deleted, no new main cover is requested.
    	        			if(coverList.size()>0){
        	        			setMainCover(coverList.get(0).getId()+"");
    	        			}
    	        		}
    	        	}else{
    	        		Utils.showToast(jsonObject.get("msg").toString(), MusicianCoverActivity.this);
    	        	}
    	        }				
        	}
        };
        t.setHttpMethod("POST");
        t.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, urlParams);
        t.setCache(false);	
	}	
	
	
	/**
	 * Posts a request making the cover with this id the main one, then redraws both views from
	 * coverList as it stands when the response arrives.
	 */
	public void setMainCover(String superId){
       	SortedMap<String, String> urlParams = new TreeMap<String, String>();
       	urlParams.put("", "newMusicerAction_doUpdateMainBack.do?");
        urlParams.put("superId=", superId);
        ApiTask t=new ApiTask(this){
        	@Override
        	protected void onPostExecute(JSONObject jsonObject) {
        		super.onPostExecute(jsonObject);
    	        if (jsonObject != null && jsonObject.get("data")  != null) {
    	        	// Same success rule as deleteCover: code 000000 triggers the redraw; any other
    	        	// code shows the server's msg text.
    	        	if(jsonObject.get("code").toString().equals("000000")){
    	        		updateCoverViews(coverList);
    	        		updateCycleViewPager(coverList, getIntent().getStringExtra("nowImg"));
    	        	}else{
    	        		Utils.showToast(jsonObject.get("msg").toString(), MusicianCoverActivity.this);
    	        	}
    	        }				
        	}
        };
        t.setHttpMethod("POST");
        t.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, urlParams);
        t.setCache(false);		
	}
}

/*
 * Lets the user edit a musician profile (region, company, a two-level style, up to three custom
 * labels, a mark text) and replace the head image. initView parses the record passed as JSON in
 * the intent, and fillForm copies its first element into the views. Region and mark come back from
 * other screens through onActivityResult codes 0 and 1. The style pickers fetch classes with
 * ApiTask and keep the chosen class ids in the style buttons' tags, which submitChanges reads and
 * posts. The head image goes camera or gallery, then crop to temp.jpg, decode, display and
 * uploadImage.
 */
package com.jalsarex.music.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.MUSUserLables;
import com.jalsarex.music.entity.MUSUserStyles;
import com.jalsarex.music.entity.MusicerStyle;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.FileUtil;
import com.jalsarex.music.utils.images.UseImageView;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.PickerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * One onClick handles every clickable view, switching on the view id.
 */
public class EditMusicerActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backButton;
	private ImageButton commonButton;
	private Button spareButton;
	private Button cityButton;
	private Button sendButton;
	private Button firstStyleButton;
	private Button secondStyleButton;
	private Button playerButton;

	private TextView spareTextView;
	private TextView nickNameView;
	private TextView markView;
	private TextView musicianNameView;

	private EditText companyEdit;
	private EditText customEdit1;
	private EditText customEdit2;
	private EditText customEdit3;

	/**
	 * Only element 0 is ever read, so an empty array from the intent makes every get(0) below
	 * throw.
	 */
	private List<RmdSingerList> musicerDetails;
	/**
	 * Starts from the record in fillForm, is replaced by the location screen's result, and is
	 * posted by submitChanges.
	 */
	private String province;
	private String city;

	private RelativeLayout markLayout;
	private UseImageView headImage;
	private UseImageView backgroundImage;
	private Button editHeadButton;

	public static final String IMAGE_MIME_TYPE = "image/*";
	/**
	 * Kept apart from request codes 0 and 1, which onActivityResult uses for the location and mark
	 * screens.
	 */
	public static final int REQUEST_PICK_IMAGE = 3;
	public static final int REQUEST_CAPTURE_IMAGE = 4;
	public static final int REQUEST_CROP_IMAGE = 5;

	/**
	 * Set to "temp.jpg" when the camera is chosen; onActivityResult rebuilds the capture path from
	 * it, so it must survive until the camera returns.
	 */
	private String captureFileName;

	/**
	 * Written by cropImage and read when the crop result arrives; if the canonical path lookup
	 * fails, it keeps its previous value, which is null the first time.
	 */
	private Uri cropOutputUri;
	/**
	 * Static, so every instance of this screen shares it along with uploadUrl.
	 */
	public static File pendingUploadFile;
	public static String uploadUrl;

	/**
	 * Rooted at the app's "picture" folder; the cropped image is written to and read back from
	 * temp.jpg there.
	 */
	private FileUtil fileUtil;

	/**
	 * Both pickers reuse these fields, so showing one picker replaces the references to the
	 * other's dialog and views.
	 */
	private Dialog pickerDialog;
	private PickerView picker;
	/**
	 * Holds whichever class list loaded last; the select listeners look up ids in it, so loading
	 * second-level classes replaces the first-level list.
	 */
	private List<MusicerStyle> styles;
	List<String> firstStyleNames;
	private List<String> secondStyleNames;
	private View pickerLayout;
	private Button quitButton;

	@Override
	public int getLayoutId() {
		return R.layout.fact_edit_musician;
	}

	@Override
	public void initView(View v) {
		backButton = (ImageButton) v.findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		commonButton = (ImageButton) v.findViewById(R.id.btn_common);
		commonButton.setVisibility(View.GONE);
		playerButton = (Button) v.findViewById(R.id.btn_player);
		playerButton.setVisibility(View.GONE);
		sendButton = (Button) v.findViewById(R.id.btn_send);
		sendButton.setVisibility(View.VISIBLE);
		sendButton.setText("保存");
		sendButton.setOnClickListener(this);
		nickNameView = (TextView) v.findViewById(R.id.edit_nick_name);
		cityButton = (Button) v.findViewById(R.id.edit_city);
		companyEdit = (EditText) v.findViewById(R.id.edit_company);
		firstStyleButton = (Button) v.findViewById(R.id.first_style);
		secondStyleButton = (Button) v.findViewById(R.id.second_style);

		customEdit1 = (EditText) v.findViewById(R.id.custom_1);
		customEdit2 = (EditText) v.findViewById(R.id.custom_2);
		customEdit3 = (EditText) v.findViewById(R.id.custom_3);
		markLayout = (RelativeLayout) v
				.findViewById(R.id.edit_musicer_mark_layout);
		markLayout.setOnClickListener(this);
		markView = (TextView) v.findViewById(R.id.edit_musicer_mark);

		// The extra is a JSON array string mapped by fastjson onto RmdSingerList. fillForm runs
		// only after every view it writes has been found above.
		String musicerDetail = getIntent().getStringExtra("MusicerDetail");
		musicerDetails = JSONArray.parseArray(musicerDetail,
				RmdSingerList.class);
		fillForm();

		companyEdit.clearFocus();

		hideSoftKeyboard(companyEdit);

		cityButton.setOnClickListener(this);
		firstStyleButton.setOnClickListener(this);
		secondStyleButton.setOnClickListener(this);

		headImage = (UseImageView) v.findViewById(R.id.musician_head_img);
		backgroundImage = (UseImageView) v.findViewById(R.id.background_img);
		editHeadButton = (Button) v.findViewById(R.id.edit_musician_head_img);
		editHeadButton.setOnClickListener(this);

		musicianNameView = (TextView) v.findViewById(R.id.musician_name);
		musicianNameView
				.setText("编辑" + getIntent().getStringExtra("musician_Name")
						+ "的基本资料");

		// The head image path comes from the record and the background path from the "nowImg"
		// extra; the drawable argument is the placeholder for each.
		new AsyncImageLoader(this).showImageAsync(headImage, "https://www.app.example/"
				+ musicerDetails.get(0).getUdImgurl(),
				R.drawable.icon_musician_noimg);
		new AsyncImageLoader(this).showImageAsync(backgroundImage,
				"https://www.app.example/" + getIntent().getStringExtra("nowImg"),
				R.drawable.icon_topic_img);

		// Must be set before the head-image flow starts, since cropImage and the crop result both
		// resolve temp.jpg through it.
		fileUtil = new FileUtil(app.getFolderPath("picture"));

	}

	/**
	 * Only the two image paths are saved, so the restore step can reload both pictures. The rest
	 * of the fields are rebuilt from the intent by fillForm.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("UdImg", musicerDetails.get(0).getUdImgurl());
		outState.putString("nowImg", getIntent().getStringExtra("nowImg"));
	};

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The saved bundle replaces the record and the intent as the source of both image paths.
		new AsyncImageLoader(this).showImageAsync(headImage, "https://www.app.example/"
				+ savedInstanceState.getString("UdImg"),
				R.drawable.icon_musician_noimg);
		new AsyncImageLoader(this).showImageAsync(backgroundImage,
				"https://www.app.example/" + savedInstanceState.getString("nowImg"),
				R.drawable.icon_topic_img);
		// fillForm runs before super, so the view state super restores (for example text typed in
		// the EditTexts) lands on top of the record's values. province and city are plain fields
		// and go back to the record's values.
		fillForm();
		super.onRestoreInstanceState(savedInstanceState);
	};

	/**
	 * Writes element 0 of musicerDetails into the form and resets province and city from it.
	 */
	private void fillForm() {
		nickNameView.setText(musicerDetails.get(0).getUdNickname());
		// Shown as country/province/city; a null part appears as "null" through string
		// concatenation.
		cityButton.setText(musicerDetails.get(0).getUdAddressN() + "/"
				+ musicerDetails.get(0).getUdAddressP() + "/"
				+ musicerDetails.get(0).getUdAddressC());
		companyEdit.setText(musicerDetails.get(0).getUdCompany());
		province = musicerDetails.get(0).getUdAddressP();
		city = musicerDetails.get(0).getUdAddressC();
		for (int i = 0; i < musicerDetails.get(0).getMusUser()
				.getMusUserStyles().size(); i++) {
			// A style marked "one" fills the first button and any other mark fills the second, so
			// with several non-"one" styles the last one wins. Integer.valueOf throws
			// NumberFormatException if usChinese is not numeric.
			if (((MUSUserStyles) musicerDetails.get(0).getMusUser().getMusUserStyles().get(i))
					.getUsMark().equals("one")) {
				firstStyleButton.setText(((MUSUserStyles) musicerDetails.get(0).getMusUser()
						.getMusUserStyles().get(i)).getUsName());
				firstStyleButton.setTag(Integer.valueOf(((MUSUserStyles) musicerDetails.get(0).getMusUser()
						.getMusUserStyles().get(i)).getUsChinese()));
			} else {
				secondStyleButton.setText(((MUSUserStyles) musicerDetails.get(0).getMusUser()
						.getMusUserStyles().get(i)).getUsName());
				secondStyleButton.setTag(Integer.valueOf(((MUSUserStyles) musicerDetails.get(0).getMusUser()
						.getMusUserStyles().get(i)).getUsChinese()));
			}
		}
		List<MUSUserLables> musUserLables = musicerDetails.get(0).getMusUser()
				.getMusUserLables();
		// One label fills only customEdit1 and clears the other two; two labels fill the first
		// two; three or more fill all three; an empty list leaves all three untouched. A null name
		// shows as "null" because of the + "".
		if (musUserLables.size() > 0) {
			customEdit1.setText(musUserLables.get(0).getUlName() + "");
			if (musUserLables.size() > 1 && musUserLables.size() < 3) {
				customEdit2.setText(musUserLables.get(1).getUlName() + "");
			} else if (musicerDetails.get(0).getMusUser().getMusUserLables()
					.size() > 2) {
				customEdit2.setText(musUserLables.get(1).getUlName() + "");
				customEdit3.setText(musUserLables.get(2).getUlName() + "");
			} else {
				customEdit2.setText("");
				customEdit3.setText("");
			}
		}
		markView.setText(musicerDetails.get(0).getUdMark());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.edit_city:
			Intent intent = new Intent(EditMusicerActivity.this,
					LocationListActivity.class);
			// Passes the record's province and city, not the fields a previous location result may
			// have changed. If either is null, both are sent as empty strings.
			if (musicerDetails.get(0).getUdAddressP() != null
					&& musicerDetails.get(0).getUdAddressC() != null) {
				intent.putExtra("Province",
						musicerDetails.get(0).getUdAddressP() + "");
				intent.putExtra("Citis",
						musicerDetails.get(0).getUdAddressC() + "");
			} else {
				intent.putExtra("Province", "");
				intent.putExtra("Citis", "");
			}
			startActivityForResult(intent, 0);
			break;
		case R.id.first_style:
			// The picker opens only after the network call returns data.
			loadFirstStyles();
			break;
		case R.id.second_style:
			// The second-level list is keyed by the first style's tag, so it is only loaded once
			// the first button carries a tag.
			if (firstStyleButton.getTag() != null) {
				loadSecondStyles(firstStyleButton.getTag().toString());
			}
			break;
		case R.id.edit_musicer_mark_layout:
			Intent intent1 = new Intent(EditMusicerActivity.this,
					EditMarkActivity.class);
			// Seeds the mark screen with the text shown now, so edits made earlier in this session
			// carry over.
			intent1.putExtra("Marks", markView.getText().toString());
			startActivityForResult(intent1, 1);
			break;
		case R.id.edit_musician_head_img:
			showHeadImageDialog();
			break;
		case R.id.btn_send:
			submitChanges();
			break;
		default:
			break;
		}
	}

	/* 修改头像 */
	private void showHeadImageDialog() {
		// A full-width dialog placed at the display height. The layout's row ids are reused: the
		// top row means camera, the bottom row gallery, the last row cancel.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View contentView = getLayoutInflater().inflate(
				R.layout.dialog_head_select, null);
		LinearLayout layout_man = (LinearLayout) contentView
				.findViewById(R.id.ll_sex_man);
		LinearLayout layout_woman = (LinearLayout) contentView
				.findViewById(R.id.ll_sex_woman);
		LinearLayout layout_cencal_woman = (LinearLayout) contentView
				.findViewById(R.id.ll_cencal_woman);
		TextView topSelector = (TextView) contentView
				.findViewById(R.id.top_selector);
		topSelector.setText("拍照");
		TextView bottomSelector = (TextView) contentView
				.findViewById(R.id.bottom_selector);
		bottomSelector.setText("相册");

		dialog.setContentView(contentView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.x = 0;
		final int cHeight = getWindowManager().getDefaultDisplay().getHeight();
		lp.y = cHeight;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(lp);
		dialog.show();

		// 拍照
		layout_man.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera writes its full image to temp.jpg at the external storage root;
				// onActivityResult rebuilds the same path from captureFileName.
				captureFileName = "temp.jpg";
				Intent captureIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), captureFileName)));
				startActivityForResult(captureIntent, REQUEST_CAPTURE_IMAGE);

				dialog.dismiss();
			}
		});

		// 相册
		layout_woman.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A chooser with no title over GET_CONTENT for any image; the returned content URI
				// is handed to cropImage.
				Intent getImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
				getImageIntent.setType(IMAGE_MIME_TYPE);
				Intent pickImageIntent = Intent.createChooser(getImageIntent,
						null);
				startActivityForResult(pickImageIntent, REQUEST_PICK_IMAGE);
				dialog.dismiss();
			}
		});

		// 取消
		layout_cencal_woman.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Asks the system crop activity for a 1:1 square scaled to 300x300 JPEG, written to temp.jpg
	 * in fileUtil's folder and returned under REQUEST_CROP_IMAGE.
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		try {
			cropOutputUri = Uri.parse("file:///"
					+ fileUtil.getFile("temp.jpg").getCanonicalPath());
		} catch (IOException e) {
		}
		;
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, REQUEST_CROP_IMAGE);
	}

	/**
	 * Created with no explicit looper, so it binds to the thread that builds the activity and
	 * System.gc runs there.
	 */
	Handler gcHandler = new Handler() {
		public void handleMessage(Message msg) {
			System.gc();
		}
	};

	/* 记录待上传的文件和地址，只触发一次垃圾回收 */
	public int uploadImage(File file, String uploadUrl) {
		// Assigned through this, but the fields are static, so the values are visible to every
		// instance.
		this.pendingUploadFile = file;
		this.uploadUrl = uploadUrl;
		// The thread only posts an empty message, so the collection itself runs on gcHandler's
		// thread. The method returns 0 in every case.
		new Thread(new Runnable() {
			@Override
			public void run() {
				gcHandler.sendEmptyMessage(0);
			}
		}).start();

		return 0;
	}

	private void saveTempBitmap(final Bitmap bitmap) {
		// A null bitmap is skipped; otherwise temp.jpg is overwritten.
		if (bitmap != null) {
			fileUtil.saveFile("temp.jpg", bitmap);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Codes 0 and 1 are settled here; the image codes are handled below only on RESULT_OK.
		// Gallery, for example: 3 calls cropImage on the picked URI, then 5 decodes the crop
		// output.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				province = data.getStringExtra("Province");
				city = data.getStringExtra("Citis");
				cityButton.setText(province + "/" + city);
				cityButton.setTextColor(Color.parseColor("#000000"));
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				// Missing "Marks" data would throw here.
				markView.setText(data.getStringExtra("Marks").toString());
				markView.setTextColor(Color.parseColor("#000000"));
			}
			break;
		}

		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_PICK_IMAGE) {
				cropImage(data.getData());
			}
			if (requestCode == REQUEST_CAPTURE_IMAGE) {
				// Rebuilds the same file the capture intent was told to write, using
				// captureFileName.
				cropImage(Uri.fromFile(new File(Environment
						.getExternalStorageDirectory()
						+ "/"
						+ captureFileName)));
			}
			if (requestCode == REQUEST_CROP_IMAGE) {
				// If cropOutputUri cannot be opened or decoded, bitmap stays null.
				Bitmap bitmap = null;
				try {
					bitmap = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(cropOutputUri));
				} catch (FileNotFoundException e) {
				}
				if (bitmap == null) {
					// Returning here keeps super from being called a second time at the end of the
					// method.
					super.onActivityResult(requestCode, resultCode, data);
					return;
				}

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				// Re-saves the decoded bitmap to temp.jpg; that file then goes to uploadImage with
				// the logged-in user's id in the URL.
				saveTempBitmap(bitmap);
				headImage.setImageBitmap(bitmap);
				// 上传头像
				Utils.showToast("正在上传头像…", EditMusicerActivity.this);
				uploadImage(fileUtil.getFile("temp.jpg"),
						"https://www.app.example/uploadAction_iosMusicerImg.do?&superId="
								+ app.getLoginUserId(this)
								+ "&uploadify=");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/* 获取个人风格分类 */
	private void loadFirstStyles() {
		// The entry with the empty key holds the endpoint path; the other keys carry their
		// trailing "=" and pair with values.
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("", "iosUser_getOneClass2.do?");
		ApiTask task = new ApiTask(EditMusicerActivity.this) {
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// A null result or one with no "data" leaves styles unchanged and opens no picker.
				if (result != null && result.get("data") != null) {
					styles = new ArrayList<MusicerStyle>();
					styles = (List<MusicerStyle>) Utils.getResults(
							EditMusicerActivity.this, result, MusicerStyle.class);
					fillFirstStyleNames();
				}
			};
		};
		// Sent as GET on ApiTask's thread pool.
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(false);
	}

	/**
	 * Names keep the order of styles, so a name's index matches its MusicerStyle.
	 */
	private void fillSecondStyleNames() {
		secondStyleNames = new ArrayList<String>();
		for (int i = 0; i < styles.size(); i++) {
			secondStyleNames.add(styles.get(i).getClassifyName());
		}
		showSecondStylePicker();
	}

	/* 二级风格分类 */
	private void loadSecondStyles(String oneStyle) {
		// superId is read from the first button's tag, not from oneStyle; onClick calls this only
		// when that tag is set.
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("", "iosUser_getTwoClass2.do?");
		params.put("superId=", firstStyleButton.getTag().toString() + "");
		ApiTask task = new ApiTask(EditMusicerActivity.this) {
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null && result.get("data") != null) {
					styles = new ArrayList<MusicerStyle>();
					styles = (List<MusicerStyle>) Utils.getResults(
							EditMusicerActivity.this, result, MusicerStyle.class);
					fillSecondStyleNames();
				}
			};
		};
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(false);
	}

	private void fillFirstStyleNames() {
		firstStyleNames = new ArrayList<String>();
		for (int i = 0; i < styles.size(); i++) {
			firstStyleNames.add(styles.get(i).getClassifyName());
		}
		showFirstStylePicker();
	}

	/**
	 * The first button gets the middle class at once, before any selection. With 5 names that is
	 * index 5/2 = 2, the third; with 4 names, index 2 as well. An empty list makes styles.get(0)
	 * throw.
	 */
	@SuppressLint("NewApi")
	private void showFirstStylePicker() {
		pickerDialog = new Dialog(EditMusicerActivity.this,
				R.style.ActionSheetDialogStyle);
		pickerLayout = LayoutInflater.from(EditMusicerActivity.this).inflate(
				R.layout.act_picker, null);
		picker = (PickerView) pickerLayout.findViewById(R.id.style_pv);
		picker.setData(firstStyleNames);
		firstStyleButton
				.setText(styles.get(firstStyleNames.size() / 2).getClassifyName()
						+ "");
		// Stored as a String here, while fillForm stores an Integer; submitChanges calls toString,
		// so both forms post the same way.
		firstStyleButton.setTag(styles.get(firstStyleNames.size() / 2)
				.getClassifyId()
				+ "");
		picker.setOnSelectListener(new PickerView.OnSelectListener() {
			@Override
			public void onSelect(String text) {
				// A new first style clears the second choice because the second list depends on
				// the first. The second button's tag is cleared as well.
				firstStyleButton.setText(text);
				secondStyleButton.setText("");
				secondStyleButton.setTag(null);
				secondStyleButton.setHint("请选择标签");
				// Matching is by name, so if names repeat, the last match's id wins. A
				// preselection alone does not clear the second button; only onSelect does.
				for (int i = 0; i < styles.size(); i++) {
					if (styles.get(i).getClassifyName().equals(text)) {
						firstStyleButton.setTag(styles.get(i).getClassifyId()
								+ "");
					}
				}

			}
		});
		quitButton = (Button) pickerLayout.findViewById(R.id.btn_quit);
		quitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pickerDialog.dismiss();
			}
		});

		// Anchored to the bottom edge with zero offset; after show() the width is set to the
		// display width.
		pickerDialog.setCanceledOnTouchOutside(true);
		pickerDialog.setContentView(pickerLayout);

		Window window = pickerDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.y = 0;
		window.setAttributes(lp);

		pickerDialog.show();
		Display d = getWindowManager().getDefaultDisplay();

		WindowManager.LayoutParams lp1 = pickerDialog.getWindow().getAttributes();

		lp1.width = d.getWidth();
		pickerDialog.getWindow().setAttributes(lp1);
	}

	@SuppressLint("NewApi")
	private void showSecondStylePicker() {
		pickerDialog = new Dialog(EditMusicerActivity.this,
				R.style.ActionSheetDialogStyle);
		pickerLayout = LayoutInflater.from(EditMusicerActivity.this).inflate(
				R.layout.act_picker, null);
		picker = (PickerView) pickerLayout.findViewById(R.id.style_pv);
		picker.setData(secondStyleNames);
		secondStyleButton
				.setText(styles.get(secondStyleNames.size() / 2).getClassifyName()
						+ "");
		secondStyleButton.setTag(styles.get(secondStyleNames.size() / 2)
				.getClassifyId()
				+ "");
		picker.setOnSelectListener(new PickerView.OnSelectListener() {
			@Override
			public void onSelect(String text) {
				secondStyleButton.setText(text);
				// The lookup runs against styles, which now holds the second-level list loaded for
				// this picker.
				for (int i = 0; i < styles.size(); i++) {
					if (styles.get(i).getClassifyName().equals(text)) {
						secondStyleButton.setTag(styles.get(i).getClassifyId()
								+ "");
					}
				}
			}
		});
		quitButton = (Button) pickerLayout.findViewById(R.id.btn_quit);
		quitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pickerDialog.dismiss();
			}
		});

		pickerDialog.setCanceledOnTouchOutside(true);
		pickerDialog.setContentView(pickerLayout);

		Window window = pickerDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.y = 0;
		window.setAttributes(lp);

		pickerDialog.show();
		Display d = getWindowManager().getDefaultDisplay();

		WindowManager.LayoutParams lp1 = pickerDialog.getWindow().getAttributes();

		lp1.width = d.getWidth();
		pickerDialog.getWindow().setAttributes(lp1);
	}

	/* 提交修改 */
	private void submitChanges() {
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("", "indexAction_submitMusicerIos.do?");
		params.put("pojo.contry=", "中国");
		params.put("pojo.provice=", province);
		params.put("pojo.city=", city);
		params.put("pojo.conpany=", companyEdit.getText().toString());
		// Style tags are set from the record or from a picker. A missing tag is sent as empty.
		params.put("sl.oneClass=", (firstStyleButton.getTag() != null ? firstStyleButton.getTag().toString() : "") + "");
		params.put("sl.twoClass=", (secondStyleButton.getTag() != null ? secondStyleButton.getTag().toString() : "") + "");
		// The three labels are sent as typed; an empty field posts an empty value.
		params.put("sl.style1=", customEdit1.getText().toString() + "");
		params.put("sl.style2=", customEdit2.getText().toString() + "");
		params.put("sl.style3=", customEdit3.getText().toString() + "");
		params.put("userDetail.udMark=", markView.getText().toString());
		// superId identifies the logged-in user.
		params.put("superId=", app.getLoginUserId(this) + "");
		ApiTask task = new ApiTask(EditMusicerActivity.this) {
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// Success needs both a "data" entry and code "000000"; only then is a toast shown
				// and the screen closed. Otherwise the screen stays open and this code shows
				// nothing.
				if (result != null && result.get("data") != null
						&& result.get("code").toString().equals("000000")) {
					Utils.showToast("修改成功", EditMusicerActivity.this);
					EditMusicerActivity.this.finish();
				}
			};
		};
		// Sent as POST on ApiTask's thread pool.
		task.setHttpMethod("POST");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(false);
	}
}

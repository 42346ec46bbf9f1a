/*
 * Lets the signed-in user edit a profile: nickname, sex, province and city, introduction and head
 * image. On start it fetches the current profile over HTTP and fills the views. The loaded values
 * become baselines, and the back button and back key compare them with the views to decide whether
 * to ask before leaving. A new head image passes through a chain of activity results: camera
 * capture or gallery pick, then the system crop screen, whose output file updateUserInfo uploads
 * with the text fields. On API 23+ a permission screen may come first, and usedCamera decides
 * which picker reopens after it.
 */
package com.jalsarex.music.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.NewUser;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.ui.camera.ImageFileHelper;
import com.jalsarex.music.ui.camera.PermissionChecker;
import com.jalsarex.music.ui.camera.PermissionsActivity;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.RoundedImageView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles its own clicks, so every view registered in initView goes through the single onClick
 * switch keyed on view id.
 */
public class EditProfileActivity extends BaseActivity implements OnClickListener {


    private ImageButton backButton;
    private TextView titleView;
    private Button sendButton, sexButton, chooseHeadButton;
    private EditText nickNameEdit, introduceEdit;
    private RoundedImageView headImage;
    private RelativeLayout bottomLayout;
    private Button cityButton;

    /**
     * Baselines from the last load or successful save; the back handlers compare them with the
     * views, and province and city are also sent on save and passed to the city picker.
     */
    private String province = "";
    private String city = "";
    private String introduce = "";
    private String nickName = "";
    private String sex = "";
    /**
     * Set only by fillUserInfo when both province and city are present, and by a successful save.
     */
    private String cityText = "";
    /**
     * Profile request result, of which only element 0 is read; it stays null until the request
     * succeeds, which is why onClick checks it before use.
     */
    private List<NewUser> users;

    /**
     * Kept apart from the request codes 0, 1, 2 and 3 that onActivityResult also dispatches on.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x04;
    private PermissionChecker permissionHelper;
    /**
     * Both the camera and the gallery paths check and request this whole set, so a single missing
     * entry sends either path to the permission screen.
     */
    static final String[] PERMISSIONS = new String[]{

            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };


    private AsyncImageLoader imageLoader;

    private String tempFileName;

    public static final String IMAGE_TYPE = "image/*";
    /**
     * Request codes matched in onActivityResult; the city picker uses the literal 3.
     */
    public static final int REQUEST_PICK_IMAGE = 0;
    public static final int REQUEST_CAPTURE_IMAGE = 1;
    public static final int REQUEST_CROP_IMAGE = 2;

    /**
     * The image the crop screen opens: the camera output URI or the picked URI, so it must be set
     * before startCrop runs.
     */
    private Uri sourceUri;
    /**
     * Filesystem path resolved from a pick result, left null when the URI kind isn't recognised or
     * the query finds no row.
     */
    private String sourcePath;
    /**
     * Both are set by startCrop; the crop result is decoded from the URI and the file is what
     * updateUserInfo uploads, so it is null until a crop has been started.
     */
    private Uri cropOutputUri;
    private File cropOutputFile;

    /**
     * On the gallery path with missing permissions it is not set, so the value left by the last
     * camera tap, openCamera or openGallery decides which picker reopens.
     */
    private boolean usedCamera;  //判断拍照还是相册打开的是否被禁止

    /**
     * Works on the whole inserted text: if any character of it matches the pattern, returning an
     * empty string drops the entire insertion, while null keeps it unchanged; pasting ten
     * characters with one match inserts none of them.
     */
    private static InputFilter EMOJI_FILTER = new InputFilter() {
        Pattern pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher matcher = pattern.matcher(source);
            if (matcher.find()) {
                return "";
            }
            return null;
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fact_edit_profile;
    }

    /**
     * Binds views and listeners; the field values themselves arrive later from loadUserInfo.
     */
    @Override
    public void initView(View view) {

        // The back button is the view with id search_btn, and onClick matches it under that id.
        backButton = (ImageButton) view.findViewById(R.id.search_btn);
        titleView = (TextView) view.findViewById(R.id.user_name);
        titleView.setText("编辑个人资料");
        sendButton = (Button) view.findViewById(R.id.btn_send);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setText("保存");
        imageLoader = new AsyncImageLoader(this);

        nickNameEdit = (EditText) view.findViewById(R.id.edit_nick_name);
        headImage = (RoundedImageView) view.findViewById(R.id.head_img);
        headImage.setOnClickListener(this);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.bottom_top);
        bottomLayout.setOnClickListener(this);

        introduceEdit = (EditText) view.findViewById(R.id.pro_content);
        introduceEdit.setFilters(new InputFilter[]{EMOJI_FILTER});
        sexButton = (Button) view.findViewById(R.id.edit_sex);
        // Gives the sex button a tag before the profile loads, since the save checks and change
        // checks read the tag, not the text.
        sexButton.setTag("0");
        sexButton.setTextColor(Color.parseColor("#767676"));
        cityButton = (Button) view.findViewById(R.id.edit_city);
        cityButton.setTextColor(Color.parseColor("#767676"));
        chooseHeadButton = (Button) view.findViewById(R.id.choose_head_btn);
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        sexButton.setOnClickListener(this);
        cityButton.setOnClickListener(this);
        chooseHeadButton.setOnClickListener(this);
        introduceEdit.clearFocus();

        permissionHelper = new PermissionChecker(this);

    }

    /**
     * Starts the profile request before the base class sets up swipe-back.
     */
    @Override
    public void initSwipeBack(Context context) {
        loadUserInfo();
        super.initSwipeBack(context);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Fetches the profile with the route under an empty key. The callback runs off the UI thread,
     * so parsing and view updates are posted with runOnUiThread; a failure is ignored, leaving the
     * baselines empty and users null.
     */
    private void loadUserInfo() {
        SortedMap<String, String> params = new TreeMap<>();
        params.put("", "app/v1/userInfo/");
        OkHttpManager.getRequest(EditProfileActivity.this, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is taken as a string here and captured for
                // the posted Runnable.
                final String body = response.body().string();
                if (response.body() != null) {
                    MyLog.d(tag, "response:" + body);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject object = JSON.parseObject(body);
                            // On success the result list is parsed into NewUser objects and the
                            // first one fills the form; otherwise the server message, if any, is
                            // shown.
                            if (object.getBoolean("success")) {
                                users = Utils.getResults(EditProfileActivity.this, object, NewUser.class);
                                fillUserInfo(users.get(0));
                            } else {
                                if (object.get("message") != null) {
                                    Utils.showToast(object.get("message").toString(), EditProfileActivity.this);
                                }
                            }
                        }
                    });

                    // Closed here on the callback thread right after posting, while the Runnable
                    // only uses the string copy.
                    response.body().close();
                }
            }
        });
    }

    /**
     * Nickname and introduction arrive hex-encoded and are decoded with Utils.HexStr2str; the
     * decoded text also becomes the baseline, so an untouched field compares equal on exit.
     */
    private void fillUserInfo(NewUser user) {
        imageLoader.showImageAsync(this, headImage,user.getHeadImg(), R.drawable.icon_head_img);

        if (user.getNickName() != null && !user.getNickName().equals("")) {
            nickNameEdit.setText(Utils.HexStr2str(user.getNickName()));
            nickName = Utils.HexStr2str(user.getNickName());
        }

        if (user.getIntroduce() != null && !user.getIntroduce().equals("")) {
            introduceEdit.setText(Utils.HexStr2str(user.getIntroduce()));
            introduce = Utils.HexStr2str(user.getIntroduce());
            // Puts the caret after the last character of the decoded introduction.
            introduceEdit.setSelection(Utils.HexStr2str(user.getIntroduce()).length());
        }

        // Any sex value other than 0 is shown as the second option with tag "1".
        if (user.getSex() == 0) {
            sexButton.setText("男");
            sexButton.setTag("0");
        } else {
            sexButton.setText("女");
            sexButton.setTag("1");
        }

        // The baseline is taken from the tag so it matches what the exit checks compare.
        sex = sexButton.getTag().toString();

        // Province and city show as "province/city" only when both are set, e.g. "A" and "B" give
        // "A/B"; a province without a city shows nothing, and with no province only the city
        // shows.
        if (user.getProvince() != null && !user.getProvince().equals("")) {
            if (user.getCity() != null && !user.getCity().equals("")) {
                province = user.getProvince();
                city = user.getCity();
                cityButton.setText(user.getProvince() + "/" + user.getCity());
                cityText = cityButton.getText().toString();
            }

        } else {
            if (user.getCity() != null && !user.getCity().equals("")) {
                city = user.getCity();
                cityButton.setText(user.getCity());
            }

        }

    }

    /**
     * Hides the keyboard for every click before dispatching on the view id.
     */
    @Override
    public void onClick(View v) {

        hideSoftKeyboard(nickNameEdit);
        switch (v.getId()) {
            case R.id.head_img:
                showHeadDialog();
                break;
            case R.id.edit_sex:
                showSexDialog();
                break;
            // The current province and city go to the picker only when the loaded profile had both
            // non-null; otherwise empty strings. The keys Province and Citis are the ones read
            // back in onActivityResult.
            case R.id.edit_city:
                Intent intent = new Intent(this, LocationListActivity.class);
                if (users != null && users.size() > 0) {
                    if (users.get(0).getProvince() != null && users.get(0).getCity() != null) {
                        intent.putExtra("Province", province);
                        intent.putExtra("Citis", city);
                    } else {
                        intent.putExtra("Province", "");
                        intent.putExtra("Citis", "");
                    }

                } else {
                    intent.putExtra("Province", "");
                    intent.putExtra("Citis", "");
                }

                // Result comes back under request code 3, handled after the switch in
                // onActivityResult.
                startActivityForResult(intent, 3);
                break;
            case R.id.choose_head_btn:
                showHeadDialog();
                break;
            // A tap on this area moves focus into the introduction with the caret at the end, but
            // only when it already has text.
            case R.id.bottom_top:

                if (Utils.isEmpty(introduceEdit.getText().toString())) {

                } else {
                    introduceEdit.setFocusable(true);
                    introduceEdit.setFocusableInTouchMode(true);
                    introduceEdit.requestFocus();
                    introduceEdit.setSelection(introduceEdit.getText().toString().length());
                }

                break;
            // Any difference between a baseline and its view (city text, sex tag, nickname,
            // introduction) opens the confirm dialog; with none the screen closes at once.
            case R.id.search_btn:
                if ((cityText != null && !cityText.equals(cityButton.getText().toString())
                        || !sex.equals(sexButton.getTag().toString())
                        || (nickName != null && !nickName.equals(nickNameEdit.getText().toString()))
                        || (introduce != null && !introduce.equals(introduceEdit.getText().toString())))) {
                    showExitConfirmDialog();
                } else {
                    finish();
                }

                break;
            case R.id.btn_send:

                // An empty or single-space nickname falls back to the hint unless the hint is the
                // default one, in which case a toast shows and name stays empty, which the next
                // check then blocks.
                String name = "";

                if (Utils.isEmpty(nickNameEdit.getText().toString()) || nickNameEdit.getText().toString().equals(" ")) {
                    if (nickNameEdit.getHint().equals("用户名")) {
                        Utils.showToast("用户名不能为空", this);
                    } else {
                        name = nickNameEdit.getHint().toString();
                    }
                } else {
                    name = nickNameEdit.getText().toString();
                }

                // Save is blocked by an invalid character in the nickname text, an empty or
                // single-space name, an empty sex tag, or an empty introduction; only the
                // invalid-character and empty-introduction cases get their own toast here.
                if (hasInvalidChar(nickNameEdit.getText().toString()) || Utils.isEmpty(name) || name.equals(" ") || Utils.isEmpty(sexButton.getTag().toString())
                        || introduceEdit.getText().toString().equals("")) {
                    if (hasInvalidChar(nickNameEdit.getText().toString())) {
                        Utils.showToast("用户名中不能包含表情图片", this);

                    } else if (introduceEdit.getText().toString().equals("") || Utils.isEmpty(introduceEdit.getText().toString())) {
                        Utils.showToast("个人简介不能为空", this);
                    }
                } else {
                    // The address argument is province and city joined with no separator, so "A"
                    // and "B" give "AB".
                    updateUserInfo(name, sexButton.getTag().toString(), province, city, province + city, introduceEdit.getText().toString());
                }

                break;

        }
    }


    /**
     * Scans UTF-16 chars one at a time and returns true at the first one isValidXmlChar rejects;
     * an empty string returns false.
     */
    public static boolean hasInvalidChar(String data) {
        for (int i = 0; i < data.length(); i++) {
            if (!isValidXmlChar(data.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts tab, newline, carriage return and the listed ranges; 'a' (0x61) passes, while 0x1
     * and a surrogate half such as 0xD83D fail, so any character stored as a surrogate pair is
     * rejected.
     */
    private static boolean isValidXmlChar(char current) {
        if (current == 0x0 ||
                current == 0x9 ||
                current == 0xA ||
                current == 0xD ||
                (current >= 0x20 && current <= 0xD7FF) ||
                (current >= 0xE000 && current <= 0xFFFD) ||
                (current >= 0x10000 && current <= 0x10FFFF)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 性别选择对话框
     */
    private void showSexDialog() {

        // Anchors a full-width dialog at the bottom: x 0 and y set to the display height push it
        // to the lower edge.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_sex_select, null);
        LinearLayout mainLayout = (LinearLayout) dialogView.findViewById(R.id.ll_sex_man);
        LinearLayout womenLayout = (LinearLayout) dialogView.findViewById(R.id.ll_sex_woman);
        dialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        WindowManager.LayoutParams lps = dialog.getWindow().getAttributes();
        lps.x = 0;
        lps.y = getWindowManager().getDefaultDisplay().getHeight();
        lps.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lps.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.setCanceledOnTouchOutside(true);
        dialog.onWindowAttributesChanged(lps);
        dialog.show();

        // A choice updates only the tag, text and colour of the sex button; nothing is sent until
        // save.
        mainLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sexButton.setText("男");
                sexButton.setTag("0");
                sexButton.setTextColor(Color.parseColor("#000000"));
                dialog.dismiss();
            }
        });

        womenLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sexButton.setText("女");
                sexButton.setTag("1");
                sexButton.setTextColor(Color.parseColor("#000000"));
                dialog.dismiss();
            }
        });

        // Cancel closes the dialog and keeps the current choice.
        LinearLayout cencalLayout = (LinearLayout) dialogView.findViewById(R.id.ll_cancel);
        cencalLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }


    /**
     * Same bottom-anchored layout as the sex dialog; the ll_sex_man row starts the camera path and
     * ll_sex_woman the gallery path.
     */
    private void showHeadDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_head_select, null);
        LinearLayout mainLayout = (LinearLayout) dialogView.findViewById(R.id.ll_sex_man);
        LinearLayout womenLayout = (LinearLayout) dialogView.findViewById(R.id.ll_sex_woman);
        LinearLayout cancelLayout = (LinearLayout) dialogView.findViewById(R.id.ll_cencal_woman);
        TextView takePhotoLayout = (TextView) dialogView.findViewById(R.id.top_selector);
        TextView openPhotoLayout = (TextView) dialogView.findViewById(R.id.bottom_selector);
        takePhotoLayout.setText("拍照");
        openPhotoLayout.setText("相册");
        dialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        WindowManager.LayoutParams lps = dialog.getWindow().getAttributes();
        lps.x = 0;
        lps.y = getWindowManager().getDefaultDisplay().getHeight();
        lps.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lps.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(lps);
        dialog.show();


        mainLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tempFileName = "temp" + ".jpg";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissionHelper.hasMissingPermission(PERMISSIONS)) {
                        // The picker is not opened here. It reopens from onActivityResult after
                        // PermissionsActivity returns, based on usedCamera, so usedCamera is
                        // set here first.
                        usedCamera = true;
                        requestPermissions();
                    } else {
                        openCamera();
                    }

                } else {
                    openCamera();
                }


                // The dialog closes right after the camera, the gallery or the permission screen
                // has been started.
                dialog.dismiss();
            }
        });

        // Gallery path; with missing permissions the gallery opens only after the permission
        // screen returns.
        womenLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissionHelper.hasMissingPermission(PERMISSIONS)) {
                        requestPermissions();
                    } else {
                        openGallery();
                    }
                } else {
                    openGallery();
                }

                dialog.dismiss();
            }
        });

        cancelLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * The permission screen reports back under PERMISSION_REQUEST_CODE, where onActivityResult
     * reopens a picker or closes this screen.
     */
    private void requestPermissions() {
        PermissionsActivity.startForResult(this, PERMISSION_REQUEST_CODE, PERMISSIONS);
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        // On N and above the capture file is wrapped in a FileProvider content URI whose authority
        // must match the provider the app declares; older versions pass a plain file URI.
        File file = new ImageFileHelper().createCaptureFile();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sourceUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } else {
            sourceUri = Uri.fromFile(file);
        }

        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets the camera app open the content URI it is given.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to sourceUri rather than returning it, and startCrop
        // later reads that URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, sourceUri);

        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
        usedCamera = true;
    }

    /**
     * 打开图库
     */
    private void openGallery() {
        // Picks from external image storage; the result is handled under REQUEST_PICK_IMAGE.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_TYPE);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);

        usedCamera = false;
    }

    /**
     * 图片选择回调
     * 仅在KitKat+使用，查看{@link #onActivityResult(int, int, Intent)}
     *
     * @param data
     */
    @TargetApi(19)
    private void handlePickResult(Intent data) {
        // Cleared first so a URI kind matched by no branch leaves sourcePath null and not the
        // previous pick.
        sourcePath = null;
        sourceUri = data.getData();

        if (DocumentsContract.isDocumentUri(this, sourceUri)) {
            String documentId = DocumentsContract.getDocumentId(sourceUri);
            if ("com.android.providers.media.documents".equals(sourceUri.getAuthority())) {
                // Media document ids take the form type:number and the number is the row _ID, so
                // "image:42" gives the selection "_id=42".
                String selection = MediaStore.Images.Media._ID + "=" + documentId.split(":")[1];
                sourcePath = queryFilePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.downloads.documents".equals(sourceUri.getAuthority())) {
                // Numeric download document ids get appended to the public downloads URI.
                // A non-numeric id leaves sourcePath null.
                try {
                    // Numeric download document ids are appended to the public downloads URI; a
                    // non-numeric id throws and leaves sourcePath null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                    sourcePath = queryFilePath(contentUri, null);
                } catch (NumberFormatException e) {
                    sourcePath = null;
                }
            }
        } else if ("content".equalsIgnoreCase(sourceUri.getScheme())) {
            sourcePath = queryFilePath(sourceUri, null);
        } else if ("file".equalsIgnoreCase(sourceUri.getScheme())) {
            sourcePath = sourceUri.getPath();
        }

        // Cropping uses sourceUri whatever sourcePath resolved to.
        startCrop();
    }

    /**
     * 图片选择回调
     * 仅在Pre-KitKat使用，查看{@link #onActivityResult(int, int, Intent)}
     *
     * @param data
     */
    private void handlePickResultLegacy(Intent data) {
        sourceUri = data.getData();
        // Queries the picked URI directly, without the document-URI handling used on KitKat and
        // above.
        sourcePath = queryFilePath(sourceUri, null);

        startCrop();
    }

    /**
     * 查询指定路径的文件路径信息。
     *
     * @param contentUri 指定类型的Uri
     * @return 文件的路径信息
     */
    private String queryFilePath(Uri contentUri, String selection) {
        // Returns the DATA column of the first row, or null when the cursor is null or has no
        // rows; the cursor is closed in either case.
        String path = null;
        Cursor cursor = getContentResolver().query(contentUri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                path = cursor.getString(index);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 跳转到系统图片裁剪界面
     *
     */
    private void startCrop() {
        // Each crop gets a fresh output file, and its URI is a plain file URI on every version.
        File file = new ImageFileHelper().createCropFile();
        cropOutputFile = file;
        cropOutputUri = Uri.fromFile(file);

        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //添加读取Uri的權限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.setDataAndType(sourceUri, IMAGE_TYPE);
        // 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例，这里设置正方形aspectX / aspectY=1
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // The crop screen scales its result to 300 by 300 pixels.
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        // The cropped image is written to EXTRA_OUTPUT instead of being returned in the intent,
        // which is why onActivityResult decodes cropOutputUri.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection

        startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every branch below except the permission result runs only on RESULT_OK.
        if (resultCode != RESULT_OK && requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }

        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                // KitKat and above resolve document URIs; older versions use the plain query.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    handlePickResult(data);
                else
                    handlePickResultLegacy(data);
                return;

            case REQUEST_CAPTURE_IMAGE:
                if (resultCode == RESULT_OK) {
                    startCrop();
                }
                return;

            case REQUEST_CROP_IMAGE:
                try {
                    // The crop output is decoded and shown, then the same checks as the save
                    // button run and the form is uploaded at once with the new image.
                    Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(cropOutputUri));
                    headImage.setImageBitmap(bitmap);
                    String name = "";
                    if (Utils.isEmpty(nickNameEdit.getText().toString()) || nickNameEdit.getText().toString().equals(" ")) {
                        if (nickNameEdit.getHint().equals("用户名")) {
                            Utils.showToast("用户名不能为空", this);
                        } else {
                            name = nickNameEdit.getHint().toString();
                        }
                    } else {
                        name = nickNameEdit.getText().toString();
                    }

                    if (hasInvalidChar(nickNameEdit.getText().toString()) || Utils.isEmpty(name) || name.equals(" ") || Utils.isEmpty(sexButton.getTag().toString())
                            || introduceEdit.getText().toString().equals("")) {
                        if (hasInvalidChar(nickNameEdit.getText().toString())) {
                            Utils.showToast("用户名中不能包含表情图片", this);

                        } else if (introduceEdit.getText().toString().equals("") || Utils.isEmpty(introduceEdit.getText().toString())) {
                            Utils.showToast("个人简介不能为空", this);
                        }
                    } else {
                        Utils.showToast("正在上传头像…", this);
                        updateUserInfo(name, sexButton.getTag().toString(), province, city, province + city, introduceEdit.getText().toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;

            // Breaks out of the switch instead of returning, so the city handling below runs only
            // for this case.
            case 3:
                break;
            // Returns, so the city code after the switch does not run for a permission result.
            case PERMISSION_REQUEST_CODE:
                // A denial closes this screen; otherwise the picker chosen before the request is
                // opened.
                if (resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
                    finish();
                } else {
                    if (usedCamera)
                        openCamera();
                    else
                        openGallery();
                }
                return;
            default:

                return;
        }

        // 城市选择结果
        province = data.getStringExtra("Province");
        city = data.getStringExtra("Citis");
        cityButton.setText(province + "/" + city);
        cityButton.setTextColor(Color.parseColor("#000000"));

    }

    /**
     * Compresses to JPEG at quality 100 in memory and returns the bytes; closing the stream does
     * not affect toByteArray.
     */
    public byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();

    }


    /**
     * Uploads the form fields with cropOutputFile in one request. On success the baselines are
     * refreshed from the views and the app's cached nickname is stored hex-encoded with
     * Utils.str2HexStr, the counterpart of the decoding in fillUserInfo.
     */
    private void updateUserInfo(final String nickName, final String sex, final String province, final String city,
                                String address, final String introduce) {
        SortedMap<String, String> params = new TreeMap<>();
        params.put("api_url", "app/v1/userInfo/update?");
        params.put("nickName", nickName);
        params.put("sex", sex);
        params.put("province", province);
        params.put("city", city);
        params.put("address", address);
        params.put("introduce", introduce);
        OkHttpManager.uploadImage(cropOutputFile, "app/v1/userInfo/update?", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utils.showToast("失败…", EditProfileActivity.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                MyLog.d("response:", body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject object = JSON.parseObject(body);
                        if (object != null) {
                            if (object.getBoolean("success")) {
                                app.setNickName(Utils.str2HexStr(nickName));
                                Utils.showToast("修改成功", EditProfileActivity.this);
                                // The parameters shadow the fields, so the fields are set through
                                // EditProfileActivity.this.
                                EditProfileActivity.this.introduce = introduce;
                                cityText = cityButton.getText().toString();
                                EditProfileActivity.this.sex = sexButton.getTag().toString();
                                // The nickname baseline comes from the edit text, not from name,
                                // which may have come from the hint.
                                EditProfileActivity.this.nickName = nickNameEdit.getText().toString();
                                app.updateCachedUser(EditProfileActivity.this, app.getLoginRecord(EditProfileActivity.this), nickName);
                            } else {
                                // A needLogin flag sends the user to login; any other failure
                                // shows the server message if there is one.
                                if (Boolean.TRUE.equals(object.getBoolean("needLogin"))) {
                                    redirectToLogin();
                                } else {
                                    if (object.get("message") != null) {
                                        Utils.showToast(object.get("message").toString(), EditProfileActivity.this);

                                    }
                                }
                            }
                        }

                    }
                });
                // Closed on the callback thread, after the body string was already captured for
                // the Runnable.
                if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }

    /**
     * 退出确认对话框
     */
    public void showExitConfirmDialog() {
        // Cancel keeps the user editing and OK closes the screen without saving; a touch outside
        // does not dismiss it.
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_on_finishmark, null);
        Button cen_btn = (Button) view.findViewById(R.id.cencal_btn);
        Button ok_btn = (Button) view.findViewById(R.id.ok_btn);
        cen_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        WindowManager.LayoutParams localLayoutParams = dialog.getWindow()
                .getAttributes();
        localLayoutParams.y = 0;
        dialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is set after show from a dimension resource, replacing the width the layout
        // gave the window.
        params.width = getResources().getDimensionPixelSize(R.dimen.dimen_400_dip);
        dialog.getWindow().setAttributes(params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // The hardware back key compares every field with its baseline, like the
                // on-screen back button.
                if ((cityText != null && !cityText.equals(cityButton.getText().toString())
                        || !sex.equals(sexButton.getTag().toString())
                        || (nickName != null && !nickName.equals(nickNameEdit.getText().toString()))
                        || (introduce != null && !introduce.equals(introduceEdit.getText().toString())))) {
                    showExitConfirmDialog();
                } else {
                    finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}

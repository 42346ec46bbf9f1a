/*
 * Edits one album: it shows the cover and name passed in through the intent, lets the user pick a
 * new cover from the camera or the gallery, and sends the name, plus any cropped cover, to the
 * album endpoint on save. A cover change runs as a chain of startActivityForResult calls. The
 * camera or gallery result is first cropped, and onActivityResult then previews the crop. If
 * storage or camera permission is missing, PermissionsActivity runs first and the chosen source is
 * reopened afterwards. The fields imageUri, fromCamera and cropOutputFile carry state between
 * these steps. saveAlbumName later reads cropOutputFile for the upload.
 */
package com.jalsarex.music.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.ui.camera.ImageFileHelper;
import com.jalsarex.music.ui.camera.PermissionChecker;
import com.jalsarex.music.ui.camera.PermissionsActivity;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 编辑专辑页
 */

public class EditAlbumActivity extends BaseActivity implements OnClickListener{
    /**
     * Request codes that onActivityResult switches on; REQUEST_PERMISSIONS must stay distinct from
     * these three.
     */
    public static final int REQUEST_PICK = 0;//打开图库
    public static final int REQUEST_CAMERA = 1;//拍照
    public static final int REQUEST_CROP = 2;//裁剪
    public static final String IMAGE_TYPE= "image/*";

    /** 返回符 */
    private ImageButton backBtn;
    /** 发送按钮 */
    private Button btnSend;
    /** app_name */
    private Button btnAppName;
    /** 本页标题 */
    private TextView titleText;
    /** 专辑封面图片 */
    private UseImageView albumImage;
    /**异步加载图片*/
    private AsyncImageLoader imageLoader;
    /** 专辑名称输入框 */
    private EditText albumNameInput;
    /** 专辑id  */
    private String albumId;
    /** 编辑封面按钮  */
    private Button btnEditImg;

    private PermissionChecker permissionChecker;
    private final static int REQUEST_PERMISSIONS = 4;
    /**
     * All three permissions are checked and requested together, for both the camera and the
     * gallery path.
     */
    static final String[] STORAGE_PERMISSIONS = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA };
    private String tempFileName;

    /**
     * Remembers which source the user chose, so the permission result can reopen that same source.
     */
    private boolean fromCamera;
    private String imagePath;
    /**
     * Holds the image to crop: the camera's output URI, or the URI returned by the gallery.
     */
    private Uri imageUri;

    /**
     * Null until cropImage has run once; saveAlbumName passes it to the upload as it stands.
     */
    private File cropOutputFile;

    private Uri cropOutputUri;

    private String currentValue = "";
    @Override
    public int getLayoutId() {
        return R.layout.fact_edit_album;
    }

    @Override
    public void initView(View view) {
        //返回按钮
        backBtn = (ImageButton) view.findViewById(R.id.search_btn);
        backBtn.setOnClickListener(this);
        //去除app_name
        btnAppName = (Button) view.findViewById(R.id.app_name);
        btnAppName.setVisibility(View.GONE);
        //本页标题
        titleText = (TextView) view.findViewById(R.id.user_name);
        titleText.setText("编辑专辑");
        //保存按钮
        btnSend = (Button) view.findViewById(R.id.btn_send);
        btnSend.setText("保存");
        btnSend.setVisibility(View.VISIBLE);
        btnSend.setOnClickListener(this);
        //封面图片
        albumImage = (UseImageView) view.findViewById(R.id.music_alb_img);

        // The extras AlbId, AlbImg and AlbName come from the caller; AlbId builds the endpoint
        // path in saveAlbumName.
        albumId = getIntent().getStringExtra("AlbId");
        imageLoader=new AsyncImageLoader(this);
        imageLoader.showImageAsync(this, albumImage, getIntent().getStringExtra("AlbImg"), R.drawable.icon_album_img);
        albumNameInput = (EditText) view.findViewById(R.id.album_name);

        albumNameInput.setText(""+getIntent().getStringExtra("AlbName"));

        btnEditImg = (Button) view.findViewById(R.id.edit_album_img);
        btnEditImg.setOnClickListener(this);

        permissionChecker = new PermissionChecker(EditAlbumActivity.this);
    }

    @Override
    public void initSwipeBack(Context ctx) {
        super.initSwipeBack(ctx);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_album_img:
                showImageSourceDialog();
                break;
            case R.id.search_btn:
                // Only the name is compared with the original, so a new cover alone leaves without
                // the unsaved-changes prompt.
                String albName_0 = getIntent().getStringExtra("AlbName");
                String albImg_0 = getIntent().getStringExtra("AlbMark");
                if (!albumNameInput.getText().toString().equals
                        (albName_0)
                        ) {
                    showUnsavedDialog();
                }else {
                    finish();
                }
                break;
            case R.id.btn_send:
                String albName = getIntent().getStringExtra("AlbName");
                // An empty input falls back to the original name, so saving with a cleared field
                // sends "AlbName" unchanged rather than "".
                String albNameNew =  (Utils.isEmpty(albumNameInput.getText().toString())) ? albName : albumNameInput.getText().toString();
                saveAlbumName(albNameNew);
                break;
        }
    }

    /**保存专辑信息*/
    private void saveAlbumName(String albName) {
        // The map carries the endpoint and the new name; the same path is also passed to
        // uploadImage as its own argument.
        SortedMap<String, String> param = new TreeMap<String, String>();
        param.put("api_url","app/v1/album/"+albumId);
        param.put("albumName",albName);
        OkHttpManager.uploadImage(cropOutputFile,"app/v1/album/"+albumId, param, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utils.showToast("失败…", EditAlbumActivity.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the OkHttp thread, because parsing and any UI change
                // must run on the main thread through runOnUiThread.
                final String body = response.body().string();
                MyLog.d("response1",body);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        JSONObject jsonObject = JSON.parseObject(body);
                        if (jsonObject!=null) {
                            // success true shows a toast and closes the page. Otherwise needLogin
                            // goes to login, or else the server message is shown. With neither
                            // present, nothing happens.
                            if (jsonObject.getBoolean("success")) {
                                Utils.showToast("修改成功", EditAlbumActivity.this);
                                finish();
                            }else {
                                // getBooleanValue yields false when the key is absent, so a
                                // missing needLogin falls through to the message check.
                                if (jsonObject.getBooleanValue("needLogin")) {
                                    redirectToLogin();
                                }else {
                                    if (jsonObject.get("message")!=null) {
                                        Utils.showToast(jsonObject.get("message").toString(), EditAlbumActivity.this);
                                        return;
                                    }
                                }
                            }

                        }
                    }
                });
                // Closing happens after the runnable is posted; this is possible because the body
                // string was already copied into body.
                if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }

    /**
     * 通过URI解析图库里面图片(相册)的路径
     */

    public String getRealPathFromUri(Uri contentUri) {
        // Resolves the DATA column of the first row returned for the URI. loadInBackground runs
        // the query on the calling thread.
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        CursorLoader cursorLoader = new CursorLoader(this, contentUri,
                filePathColumn, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    //弹出对话框
    private void showImageSourceDialog(){
        // A bottom sheet offering two sources. The top row is the camera and the bottom row is the
        // gallery. A third row only dismisses.
        final Dialog dialog = new Dialog(this,R.style.dialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_head_select, null);
        LinearLayout man=(LinearLayout) view .findViewById(R.id.ll_sex_man);
        LinearLayout woman=(LinearLayout) view .findViewById(R.id.ll_sex_woman);
        LinearLayout cencal=(LinearLayout) view .findViewById(R.id.ll_cencal_woman);
        TextView top_sex=(TextView) view .findViewById(R.id.top_selector);
        TextView bottom_sex=(TextView) view .findViewById(R.id.bottom_selector);
        top_sex.setText("拍照");
        bottom_sex.setText("相册");
        dialog.setContentView(view , new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        //获取对话框当前的参数值
        lp.x = 0; //对话框位置x轴
        // Setting y to the full display height pushes the dialog to the bottom edge of the screen.
        lp.y = getWindowManager().getDefaultDisplay().getHeight(); //对话框y轴
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度占整个屏幕
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  //高度自适应
        dialog.onWindowAttributesChanged(lp);
        dialog.show();
        man.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tempFileName = "temp.jpg";
                // fromCamera is set before the permission check, so onActivityResult can reopen
                // the camera once PermissionsActivity returns granted.
                fromCamera = true;
                // Runtime permissions exist only from Android 6.0 (M); earlier versions open the
                // source directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissionChecker.hasMissingPermission(STORAGE_PERMISSIONS)) {
                        requestStoragePermission();
                    } else {
                        openCamera();
                    }
                } else {
                    openCamera();
                }
                dialog.dismiss();
            }
        });

        woman.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissionChecker.hasMissingPermission(STORAGE_PERMISSIONS)) { //判断是否有权限
                        requestStoragePermission(); //去允许获取sd卡权限
                    } else {
                        openGallery(); //打开相册
                    }
                } else {
                    openGallery(); //打开相册
                }
                dialog.dismiss();

            }
        });

        cencal.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void requestStoragePermission() {
        PermissionsActivity.startForResult(EditAlbumActivity.this, REQUEST_PERMISSIONS,
                STORAGE_PERMISSIONS);
    }

    /**
     * The camera writes straight into a file from ImageFileHelper, and onActivityResult then crops
     * that same imageUri.
     */
    private void openCamera() {
        //打开相机
        ImageFileHelper cameraFileHelper = new ImageFileHelper();
        File outFile = cameraFileHelper.createCaptureFile();
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(this, "com.jalsarex.music.activity.fileprovider", outFile);
        }else {
            imageUri = Uri.fromFile(outFile);
        }
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets the receiving app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_CAMERA);
        fromCamera = true;
    }


    private void openGallery() {
        //打开图库
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Restricts the picker to images in external MediaStore storage.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_TYPE);
        startActivityForResult(intent, REQUEST_PICK);
        fromCamera = false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleImageResult(Intent data) {
        imagePath = null;
        imageUri = data.getData();
        if (DocumentsContract.isDocumentUri(this, imageUri)) {
            // 如果是document类型的Uri，则通过document id处理
            String docId = DocumentsContract.getDocumentId(imageUri);

            if ("com.android.providers.media.documents".equals(imageUri
                    .getAuthority())) {
                // 解析出数字格式的id
                String id = docId.split(":")[1];

                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getDataColumn(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.downloads.documents".equals(imageUri
                    .getAuthority())) {
                // Only plain numeric download ids are looked up here. Long.valueOf throws
                // NumberFormatException otherwise, and imagePath then stays null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    imagePath = getDataColumn(contentUri, null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else if ("content".equalsIgnoreCase(imageUri.getScheme())) {
            // 如果是content类型的Uri
            imagePath = getDataColumn(imageUri, null);
        } else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
            // 如果是file类型的Uri,直接获取图片对应的路径
            imagePath = imageUri.getPath();
        }
        cropImage();
    }

    /**
     * Before KitKat the gallery returns a plain content URI, so the DATA column is queried
     * directly.
     */
    private void handlePreKitkatResult(Intent data) {
        imageUri = data.getData();
        imagePath = getDataColumn(imageUri, null);
        cropImage();
    }

    /**
     * Queries the URI with an optional selection and returns DATA from the first row. The result
     * is null when the cursor is null or empty. The cursor is closed in both cases.
     */
    private String getDataColumn(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Each call creates a new crop file and replaces cropOutputFile. The crop is fixed at a 1:1
     * aspect and 300×300 pixels. With return-data set to false, the cropper writes a JPEG to
     * cropOutputUri and does not return a bitmap in the intent.
     */
    private void cropImage(){
        ImageFileHelper cameraFileHelper = new ImageFileHelper();
        cropOutputFile = cameraFileHelper.createCropFile();
        cropOutputUri = Uri.fromFile(cropOutputFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Only RESULT_OK and the permission result are handled, so a cancelled camera, pick or crop
     * leaves the current cover unchanged. Flow: camera or pick → crop → preview. The upload
     * happens only when the user saves.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // A permission result is handled whatever its resultCode, because denial arrives as
        // PermissionsActivity.PERMISSIONS_DENIED rather than as RESULT_OK.
        if (resultCode == Activity.RESULT_OK || requestCode == REQUEST_PERMISSIONS) {
            switch (requestCode) {
                case REQUEST_CROP:
                    try {
                        // The preview is decoded from the file the cropper wrote. A missing or
                        // unreadable file only prints the stack trace, and the old cover stays.
                        Bitmap head = BitmapFactory.decodeStream(getContentResolver().openInputStream(cropOutputUri));
                        albumImage.setImageBitmap(head);
                        Utils.showToast("正在上传封面…", this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_CAMERA:
                    // resultCode is checked again because this branch is also entered when the
                    // switch runs for REQUEST_PERMISSIONS; here it is always RESULT_OK.
                    if (resultCode == Activity.RESULT_OK)
                        cropImage();
                    break;
                case REQUEST_PICK:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        handleImageResult(data);
                    } else {
                        handlePreKitkatResult(data);
                    }
                    break;
                case REQUEST_PERMISSIONS:
                    // Denial closes the whole edit page rather than just cancelling the cover
                    // change.
                    if (resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
                        finish();
                    } else {
                        // The source chosen before the permission prompt is reopened, so the user
                        // does not have to tap again.
                        if (fromCamera) {
                            openCamera();
                        } else {
                            openGallery();
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** 退出页 */
    public void showUnsavedDialog() {
        final Dialog dialog = new Dialog(EditAlbumActivity.this,R.style.MyDialog);
        View view = LayoutInflater.from(EditAlbumActivity.this).inflate(
                R.layout.dialog_on_del_alb, null);
        TextView logonTxt = (TextView) view.findViewById(R.id.del_alb_txt);
        logonTxt.setText("您还没有保存");
        Button cencelBtn = (Button) view.findViewById(R.id.cencal_btn);
        Button okBtn = (Button) view.findViewById(R.id.ok_btn);

        cencelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                dialog.dismiss();
            }
        });
        // Only the two buttons can close it, because a touch outside is ignored.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.getWindow().getAttributes().y = 0;
        dialog.show();
        android.view.Display display = getWindowManager()
                .getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = dialog.getWindow()
                .getAttributes();
        // The width is applied after show(), using the window attributes the dialog already holds.
        p.width = this.getResources().getDimensionPixelSize(R.dimen.dimen_373_dip);
        dialog.getWindow().setAttributes(p);
    }
}

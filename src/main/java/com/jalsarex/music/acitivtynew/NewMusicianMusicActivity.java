/*
 * Shows one musician's songs, or the songs of a single album, in a draggable list under an
 * inflated header, and lets the user play, share, like, rename, move, delete and reorder them.
 * Each load goes through OkHttpManager, parses the body with fastjson on the UI thread and
 * replaces musics, which musicAdapter reads directly; per-song actions then index musics through
 * currentIndex, set when a row's more button is tapped. The mode string picks between the owner's
 * management view ("1"), with drag handles and an edit sheet, and a listener view with a
 * share/like/album menu. Drag callbacks rewrite musics and build sortList, which onDestroy sends
 * to the server in mode "1". fromAlbum, albumId and albumName remember which list to reload after
 * a rename or delete.
 */
package com.jalsarex.music.acitivtynew;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.adapter.AlbumAdapter;
import com.jalsarex.music.adapter.ShareMenuAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.MusAlbumDo;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.MusicSort;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.ListScrollUtil;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.binding.Bind;
import com.jalsarex.music.utils.binding.ViewBinder;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.SlideAndDragListView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Serves as the click listener for the back button, the header buttons and most dialog rows, so
 * onClick dispatches on view id across several dialogs that are built lazily and may not exist
 * yet; it is also the list's drag-drop listener.
 */
public class NewMusicianMusicActivity extends BaseActivity implements View.OnClickListener, SlideAndDragListView.OnDragDropListener {

    @Bind(R.id.no_detail_txt)
    private TextView noDetailTxt;
    @Bind(R.id.no_detail_layout)
    private RelativeLayout noDetailLayout;
    @Bind(R.id.back_btn)
    private ImageButton backBtn;
    @Bind(R.id.musician_music_list)
    private SlideAndDragListView musicListView;
    /**
     * These header views are looked up in the inflated header, not in the activity layout, so they
     * scroll together with the song rows.
     */
    private UseImageView backgroundImg;
    private Button settingMusicBtn;
    private RelativeLayout settingLayout;
    private TextView subMusicTxt, musicianNameTxt, attentionDetailsTxt,
            attentionTxt, listLayoutTxt;
    private ImageButton playAllBtn;
    /**
     * Read from the "musicianId" extra and compared, as a string, with the logged-in user id to
     * decide whether owner controls appear; also the owner/musician key for song and album
     * requests.
     */
    private String musicianId;
    /**
     * Replaced in initView by the "Code" extra; "1" turns on drag handles, the edit/move/delete
     * sheet and saving the order on destroy, any other value gives the listener menu.
     */
    private String mode = "1";//1自己的音乐
    private AsyncImageLoader imageLoader;
    /**
     * Rebuilt from scratch on every showMusicMenu call, unlike editMusicDialog, moveAlbumDialog
     * and playAllDialog, which are built once and then only shown again.
     */
    private Dialog menuDialog;
    /**
     * Shared by every dialog builder, so it holds the content view of whichever dialog was built
     * most recently.
     */
    private View dialogView;
    private ListView menuList;
    private Button menuCancelBtn;
    /**
     * Three labels whose order must match menuIcons and the position cases 0, 1, 2 in the menu
     * click handler set up by loadLikeCount.
     */
    private List<String> menuItems;
    /**
     * Position in musics of the song whose action sheet was opened last; the rename, move, delete,
     * share, like and album-detail handlers all read it when they run, not when their dialog was
     * built.
     */
    private int currentIndex = 0;
    /**
     * Slot 1 is the like icon and is swapped between the plain and the liked drawable by
     * showMusicActions and toggleFavorite before the menu is rebuilt.
     */
    private int[] menuIcons = new int[]{R.drawable.icon_musician_menu_share, R.drawable.icon_music_menu_like, R.drawable.icon_music_menu_album};
    /**
     * Written by loadAlbumSongs before its request goes out, so onResume, updateSongName and
     * deleteSong can reload the same album when fromAlbum is true.
     */
    private String albumId, albumName;//当前的专辑id和名称
    /**
     * Built once by showMoveAlbumPicker; its album list is filled by loadAlbums with type "1".
     */
    private Dialog moveAlbumDialog;
    private RelativeLayout moveChooseAlbumLayout, moveAllAlbumLayout;
    private ListView musicAlbumList;
    private LinearLayout moveCloseLayout;
    private Dialog editMusicDialog;
    private RelativeLayout editMusicLayout, moveToAlbumLayout, deleteMusicLayout;
    private LinearLayout musicCloseLayout;
    /**
     * Album filter sheet opened by the play-all button; built once by showAlbumFilterDialog and
     * filled by loadAlbums with type "0".
     */
    private Dialog playAllDialog;
    private RelativeLayout playAllChooseAlbumLayout, playAllAlbumLayout;
    private ListView playAllAlbumList;
    private LinearLayout playAllCloseLayout;
    /**
     * Points at the field of the most recent rename dialog; its text is read when that dialog's OK
     * button is tapped.
     */
    private EditText nameEdit;
    /**
     * Replaced wholesale by each successful load; the adapter, the drag callbacks and every
     * per-song action index into this same list.
     */
    private List<MusicDo> musics;
    /**
     * Shared by both album pickers: each loadAlbums response overwrites it, and both item-click
     * handlers index it by clicked position, so the list from whichever response arrived last
     * backs both.
     */
    private List<MusAlbumDo> albums;
    /**
     * Captured at drag start so onDragViewDown can place the dragged song at the drop position.
     */
    private MusicDo selectedMusic;//拖拽时被选中的音乐
    /**
     * Stays null until the first drop; onDestroy saves the order only when it is non-null and mode
     * is "1".
     */
    private List<MusicSort> sortList;//拖拽后的音乐顺序
    /**
     * True while the list shows one album; decides whether reloads after a rename or delete fetch
     * the album or the full musician list.
     */
    private boolean fromAlbum = false;
    /**
     * Refers to the frame animation of the last row bound by getView, playing or not.
     */
    public AnimationDrawable animDrawable;
    /**
     * Snapshot of the application's current play list; getView compares its entries with row ids
     * to restore the playing highlight, and playMusic refreshes it.
     */
    List<TMusic> playingMusics;

    @Override
    public int getLayoutId() {
        return R.layout.act_musician_music;
    }

    @Override
    public void initView(View view) {
        // Must run first, since backBtn and musicListView below are the @Bind fields it sets.
        ViewBinder.bind(this);
        backBtn.setOnClickListener(this);
        // The header is inflated with no parent and attached to the list, so its controls live
        // inside the scrolling list rather than the activity layout.
        final View headerView = LayoutInflater.from(this).inflate(
                R.layout.fact_musician_music, null);
        musicListView.addHeaderView(headerView);
        View footview = getLayoutInflater().from(this).inflate(R.layout.iv_footview, null);
        musicListView.addFooterView(footview);
        musicListView.setFocusable(false);
        musicListView.setMenu(new Menu(false));
        musicianId = getIntent().getStringExtra("musicianId");
        imageLoader = new AsyncImageLoader(this);
        // Overrides the field default of "1" with whatever the caller passed as "Code".
        mode = getIntent().getStringExtra("Code");
        backgroundImg = (UseImageView) headerView.findViewById(R.id.background_img);
        settingMusicBtn = (Button) headerView.findViewById(R.id.musician_setting_music_btn);
        settingLayout = (RelativeLayout) headerView
                .findViewById(R.id.musician_setting_layout);
        attentionTxt = (TextView) headerView
                .findViewById(R.id.musician_setting_attention_txt);
        attentionDetailsTxt = (TextView) headerView
                .findViewById(R.id.musician_setting_attention_details);
        musicianNameTxt = (TextView) headerView.findViewById(R.id.musician_name);
        subMusicTxt = (TextView) headerView.findViewById(R.id.sub_music_txt);
        listLayoutTxt = (TextView) headerView.findViewById(R.id.list_layout_txt);
        playAllBtn = (ImageButton) headerView.findViewById(R.id.play_all_btn);
        // Title is the musician name from the extras followed by a suffix meaning "'s music".
        musicianNameTxt.setText(getIntent().getStringExtra("musician_Name") + "的音乐");
        settingMusicBtn.setOnClickListener(this);
        playAllBtn.setOnClickListener(this);
        // Header background comes from the "nowImg" extra, with icon_stub shown until it loads.
        imageLoader.showImageAsync(this, backgroundImg,
                getIntent().getStringExtra("nowImg"), R.drawable.icon_stub);
        // The empty string turns the login user id into a string for the comparison. Non-owners
        // never see the setting button; an owner already in mode "1" gets the management header at
        // once, while an owner in another mode keeps the button visible so onClick can switch
        // modes.
        if (!musicianId.equals(app.getLoginUserId(this) + "")) {
            settingMusicBtn.setVisibility(View.INVISIBLE);
        } else {
            if (mode.equals("1")) {
                settingMusicBtn.setVisibility(View.INVISIBLE);
                settingLayout.setVisibility(View.VISIBLE);
                attentionTxt.setText("上传音乐请登录");
                attentionDetailsTxt.setText("www.musicapp.example音乐人后台操作");
                musicianNameTxt.setText("管理您的音乐");
            }
        }
        // Taken once here and again before each tap-to-play, so rows bound before the first tap
        // highlight against this snapshot.
        this.playingMusics = app.getPlayList();
    }

    @Override
    public void initSwipeBack(Context context) {
        // Loads the same "nowImg" background again, this time with icon_topic_img as placeholder,
        // before the superclass sets up swipe-back.
        imageLoader.showImageAsync(backgroundImg, getIntent().getStringExtra("nowImg"), R.drawable.icon_topic_img);
        super.initSwipeBack(context);
    }

    @Override
    protected void onResume() {
        // Runs on every resume: an "ALB" extra forces that album and sets fromAlbum; without it,
        // the album the user last filtered to is reloaded; otherwise the musician's full list.
        // Because intent extras persist, an activity started with "ALB" reloads that album on
        // every resume.
        if (getIntent().getStringExtra("ALB") != null) {
            fromAlbum = true;
            // loadAlbumSongs already stores the id and name it receives; the next two assignments
            // store the raw extras into the same fields.
            loadAlbumSongs("" + getIntent().getStringExtra("ALBID"), getIntent().getStringExtra("ALB"));
            albumId = getIntent().getStringExtra("ALBID");
            albumName = getIntent().getStringExtra("ALB");

        } else if (fromAlbum) {
            loadAlbumSongs(albumId, albumName);
        } else {
            loadMusicianSongs(musicianId);
        }
        super.onResume();
    }

    /**
     * 加载歌手的音乐
     *
     * @param id 歌手id
     */
    private void loadMusicianSongs(String id) {
        // A TreeMap keeps its keys sorted, so iterating it yields the empty key with the path
        // first, then "owner=", "pageNo=", "pageSize=" ('o' sorts before 'p', 'N' before 'S'); the
        // keys already carry their '=' and the path its '?'.
        final SortedMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("", "app/v1/song/list?");
        treeMap.put("owner=", id);
        treeMap.put("pageNo=", "1");
        // Only the first page of at most 100 songs is asked for; nothing here fetches further
        // pages.
        treeMap.put("pageSize=", "100");
        OkHttpManager.getRequest(this, treeMap, new Callback() {
            // A failed request changes nothing: the list keeps its previous contents and no
            // message appears.
            @Override
            public void onFailure( Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read to a string on OkHttp's callback thread, and only that string
                // is handed to the UI-thread Runnable, so closing the body afterwards does not
                // affect the parsing.
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject object = JSON.parseObject(body);
                        // A body that does not parse, or has no "data", leaves the list and header
                        // untouched.
                        if (object != null && object.get("data") != null) {
                            musics = new ArrayList<MusicDo>();
                            musics = Utils.getResults(NewMusicianMusicActivity.this, object, MusicDo.class);
                            playAllBtn.setImageResource(R.drawable.icon_music_menu_list_detail);
                            // Shows the song count in brackets, e.g. 12 songs give "(12首)".
                            listLayoutTxt.setText("(" + musics.size() + "首)");
                            if (musics.size() > 0) {
                                noDetailLayout.setVisibility(View.GONE);
                                musicListView.setVisibility(View.VISIBLE);
                                // The adapter and drag listener are attached only when songs
                                // exist; an empty result hides the list and shows the placeholder
                                // text instead.
                                musicListView.setAdapter(musicAdapter);
                                musicListView.setOnDragDropListener(NewMusicianMusicActivity.this);
                            } else {
                                noDetailTxt.setText("暂时没有音乐~");
                                noDetailLayout.setVisibility(View.VISIBLE);
                                musicListView.setVisibility(View.GONE);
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

    @Override
    public void onDragViewStart(int position) {
        // The position is used as-is as an index into musics.
        selectedMusic = musics.get(position);
    }

    @Override
    public void onDragDropViewMoved(int src, int dst) {
        //拖拽中把歌曲从src移到dst
        MusicDo song = musics.remove(src);
        musics.add(dst, song);
    }

    @Override
    public void onDragViewDown(int position) {
        // Places the remembered song at the drop position, then rebuilds sortList from the whole
        // list so each song's sortNum is its index; [C, A, B] becomes C:0, A:1, B:2. Only the
        // latest drop's list is kept for onDestroy.
        musics.set(position, selectedMusic);
        sortList = new ArrayList<MusicSort>();
        MusicSort sort;
        for (int i = 0; i < musics.size(); i++) {
            sort = new MusicSort();
            sort.setSongId(musics.get(i).getId());
            sort.setSortNum(i);
            sortList.add(sort);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the play-all sheet routes its close row here; the move picker inflates the same
            // layout but gives its close row its own listener.
            case R.id.close_btn_layout:
                playAllDialog.dismiss();
                break;
            case R.id.back_btn:
                finish();
                break;
            // Clears the album filter and reloads the musician's full list; the move picker hides
            // this row, so only the play-all sheet reaches this case.
            case R.id.all_album_layout:
                subMusicTxt.setText("所有专辑");
                fromAlbum = false;
                loadMusicianSongs(musicianId);
                playAllDialog.dismiss();
                break;
            case R.id.edit_music_layout:
                // Prefills the rename dialog with the current song's name and passes its id as a
                // string.
                showEditNameDialog("" + musics.get(currentIndex).getId(), musics.get(currentIndex).getSongName());
                editMusicDialog.dismiss();
                break;
            case R.id.move_to_album_layout:
                editMusicDialog.dismiss();
                // The picker and its album list are built on the first move only; later moves
                // reshow the same list.
                if (moveAlbumDialog == null) {
                    showMoveAlbumPicker();
                } else {
                    moveAlbumDialog.show();
                }
                break;
            case R.id.delete_music_layout:
                editMusicDialog.dismiss();
                showDeleteMusicDialog();
                break;
            case R.id.cancel_btn:
                menuDialog.dismiss();
                break;
            // Applies the same header changes that initView makes for an owner already in mode
            // "1"; setting the adapter again rebinds every row, and getView then shows drag
            // handles because mode is now "1".
            case R.id.musician_setting_music_btn:

                mode = "1";
                settingMusicBtn.setVisibility(View.INVISIBLE);
                settingLayout.setVisibility(View.VISIBLE);
                attentionTxt.setText("上传音乐请登录");
                attentionDetailsTxt.setText("www.musicapp.example音乐人后台操作");
                musicianNameTxt.setText("管理您的音乐");
                musicAdapter.notifyDataSetChanged();
                musicListView.setAdapter(musicAdapter);
                musicListView.setOnDragDropListener(NewMusicianMusicActivity.this);
                break;
            case R.id.play_all_btn:
                // The filter sheet is built and its albums requested only on the first tap; later
                // taps reshow it.
                if (playAllDialog == null) {
                    showAlbumFilterDialog();
                } else {
                    playAllDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示删除音乐的dialog
     */
    public void showDeleteMusicDialog() {
        // Centered confirmation using the shared dialog_on_del_alb layout with its text replaced;
        // it cannot be dismissed by tapping outside.
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_on_del_alb, null);
        ((TextView) view.findViewById(R.id.del_alb_txt)).setText("确定删除当前音乐吗");
        Button cancel = (Button) view.findViewById(R.id.cencal_btn);
        Button ok = (Button) view.findViewById(R.id.ok_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes whichever song currentIndex points to when OK is tapped.
                deleteSong("" + musics.get(currentIndex).getId());
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        // y is set to 0 before showing; the width, a dimension resource converted to pixels, is
        // applied to the window attributes after show().
        dialog.getWindow().getAttributes().y = 0;
        dialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        params.width = (int) getResources().getDimensionPixelSize(R.dimen.dimen_373_dip);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 展示移动到专辑确认对话框
     */
    public void showMoveAlbumDialog(final int index) {
        // index is a position in albums; on OK the song at currentIndex is moved to that album,
        // read at tap time.
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_on_del_alb, null);
        ((TextView) view.findViewById(R.id.del_alb_txt)).setText("确定移动到所选专辑吗");
        Button cancel = (Button) view.findViewById(R.id.cencal_btn);
        Button ok = (Button) view.findViewById(R.id.ok_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSongToAlbum(albums.get(index).getId(), musics.get(currentIndex).getId());
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.getWindow().getAttributes().y = 0;
        dialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        params.width = (int) getResources().getDimensionPixelSize(R.dimen.dimen_373_dip);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 展示选择要移至的专辑的对话框
     */
    public void showMoveAlbumPicker() {
        // Bottom sheet as wide as the display with a fixed height, reusing the album filter layout
        // with its title and icon changed.
        moveAlbumDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        dialogView = LayoutInflater.from(this).inflate(
                R.layout.dialog_edit_music, null);
        moveChooseAlbumLayout = (RelativeLayout) dialogView.findViewById(R.id.choose_album_layout);
        moveChooseAlbumLayout.setOnClickListener(this);
        TextView textView = (TextView) dialogView.findViewById(R.id.choose_album_txt);
        textView.setText("选择要移至的专辑");
        ImageView imageView = (ImageView) dialogView.findViewById(R.id.choose_album_img);
        imageView.setImageResource(R.drawable.icon_move_to_alb);

        moveAllAlbumLayout = (RelativeLayout) dialogView.findViewById(R.id.all_album_layout);
        // The "all albums" row is hidden here because a move needs one concrete album.
        moveAllAlbumLayout.setVisibility(View.GONE);
        musicAlbumList = (ListView) dialogView.findViewById(R.id.music_alb_list);
        // Requested before the dialog is shown; the list fills in whenever the response arrives
        // and stays empty if no albums come back.
        loadAlbums(musicianId, "1");
        moveCloseLayout = (LinearLayout) dialogView.findViewById(R.id.close_btn_layout);
        moveCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveAlbumDialog.dismiss();
            }
        });
        moveAlbumDialog.setCanceledOnTouchOutside(true);
        moveAlbumDialog.setContentView(dialogView);
        android.view.Window localWindow = moveAlbumDialog.getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow
                .getAttributes();
        // Gravity BOTTOM with y 0 anchors the sheet to the bottom edge of the screen.
        localWindow.setGravity(Gravity.BOTTOM);
        localLayoutParams.y = 0;
        localWindow.setAttributes(localLayoutParams);
        moveAlbumDialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams params = moveAlbumDialog.getWindow()
                .getAttributes();
        params.width = display.getWidth();
        params.height = (int) getResources().getDimensionPixelSize(R.dimen.dimen_373_dip);
        moveAlbumDialog.getWindow().setAttributes(params);
    }

    /**
     * 展示对音乐的操作列表
     *
     * @param index
     */
    public void showMusicActions(int index) {
        // Stored before either dialog opens so their handlers act on this song.
        currentIndex = index;
        // Mode "1" opens the edit/move/delete sheet, built once; any other mode sets the like icon
        // from the song's favorite flag and rebuilds the listener menu.
        if (mode.equals("1")) {
            if (editMusicDialog == null) {
                showEditMusicDialog();
            } else {
                editMusicDialog.show();
            }
        } else {
            if (musics.get(index).isFavorite()) {
                menuIcons[1] = R.drawable.icon_collect_click;
            } else {
                menuIcons[1] = R.drawable.icon_music_menu_like;
            }
            showMusicMenu(index);
        }
    }

    /**
     * 展示对音乐的操作列表
     *
     * @param index 当前音乐所在的下标
     */
    public void showMusicMenu(int index) {
        // A new dialog is built each time; its list gets an adapter only when the like-count
        // response arrives, so it is empty until then.
        menuDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        dialogView = LayoutInflater.from(this).inflate(
                R.layout.dialog_musician_main, null);
        menuList = (ListView) dialogView.findViewById(R.id.musician_menu_list);
        menuCancelBtn = (Button) dialogView.findViewById(R.id.cancel_btn);
        menuCancelBtn.setOnClickListener(this);
        // Order matters: index 0 share, 1 like, 2 album detail, matching menuIcons and the click
        // switch.
        menuItems = new ArrayList<String>();
        menuItems.add("分享音乐");
        menuItems.add("喜欢");
        menuItems.add("专辑详情");
        // Type "0" asks for the count of a single song, per loadLikeCount's own docs.
        loadLikeCount("0", musics.get(index).getId() + "");
        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.setContentView(dialogView);
        android.view.Window localWindow = menuDialog.getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow
                .getAttributes();
        localWindow.setGravity(Gravity.BOTTOM);
        localLayoutParams.y = 0;
        localWindow.setAttributes(localLayoutParams);
        menuDialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams params = menuDialog.getWindow()
                .getAttributes();
        params.width = display.getWidth();
        params.height = (int) getResources().getDimensionPixelSize(R.dimen.dimen_280_dip);
        menuDialog.getWindow().setAttributes(params);
    }

    /**
     * 展示编辑、移动、删除音乐的操作对话框
     */
    public void showEditMusicDialog() {
        // Built on first use only; all three rows route to onClick, while the close row dismisses
        // through its own listener.
        editMusicDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        dialogView = LayoutInflater.from(this).inflate(
                R.layout.dialog_edit_music_music, null);
        editMusicLayout = (RelativeLayout) dialogView.findViewById(R.id.edit_music_layout);
        editMusicLayout.setOnClickListener(this);
        moveToAlbumLayout = (RelativeLayout) dialogView.findViewById(R.id.move_to_album_layout);
        moveToAlbumLayout.setOnClickListener(this);
        deleteMusicLayout = (RelativeLayout) dialogView.findViewById(R.id.delete_music_layout);
        deleteMusicLayout.setOnClickListener(this);
        musicCloseLayout = (LinearLayout) dialogView.findViewById(R.id.music_close_btn_layout);
        musicCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMusicDialog.dismiss();
            }
        });
        editMusicDialog.setCanceledOnTouchOutside(true);
        editMusicDialog.setContentView(dialogView);
        android.view.Window localWindow = editMusicDialog.getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow
                .getAttributes();
        localWindow.setGravity(Gravity.BOTTOM);
        localLayoutParams.y = 0;
        localWindow.setAttributes(localLayoutParams);
        editMusicDialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams params = editMusicDialog.getWindow()
                .getAttributes();
        params.width = display.getWidth();
        params.height = (int) getResources().getDimensionPixelSize(R.dimen.dimen_284_dip);
        editMusicDialog.getWindow().setAttributes(params);
    }

    /**
     * 展示按专辑筛选音乐的对话框
     */
    public void showAlbumFilterDialog() {

        // Built on first use only; the choose row and the close row route to onClick, and the
        // all-albums row goes back to the full list.
        playAllDialog = new Dialog(this, R.style.ActionSheetDialogStyle);

        dialogView = LayoutInflater.from(this).inflate(
                R.layout.dialog_edit_music, null);
        playAllChooseAlbumLayout = (RelativeLayout) dialogView.findViewById(R.id.choose_album_layout);
        playAllChooseAlbumLayout.setOnClickListener(this);
        playAllAlbumLayout = (RelativeLayout) dialogView.findViewById(R.id.all_album_layout);
        playAllAlbumLayout.setOnClickListener(this);
        playAllAlbumList = (ListView) dialogView.findViewById(R.id.music_alb_list);
        // Type "0" sends the albums to playAllAlbumList, where a tap loads that album's songs.
        loadAlbums(musicianId, "0");
        playAllCloseLayout = (LinearLayout) dialogView.findViewById(R.id.close_btn_layout);
        playAllCloseLayout.setOnClickListener(this);
        playAllDialog.setCanceledOnTouchOutside(true);
        playAllDialog.setContentView(dialogView);
        android.view.Window localWindow = playAllDialog.getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow
                .getAttributes();
        localWindow.setGravity(Gravity.BOTTOM);
        localLayoutParams.y = 0;
        localWindow.setAttributes(localLayoutParams);
        playAllDialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams params = playAllDialog.getWindow().getAttributes();
        params.width = display.getWidth();
        params.height = (int) getResources().getDimensionPixelSize(R.dimen.dimen_373_dip);
        playAllDialog.getWindow().setAttributes(params);
    }


    /**
     * 编辑音乐名的dialog
     */
    public void showEditNameDialog(final String songId, String title) {
        // Each call replaces dialogView and nameEdit with this dialog's views.
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialogView = LayoutInflater.from(this).inflate(
                R.layout.dialog_edit_remark, null);
        TextView textView = (TextView) dialogView.findViewById(R.id.edit_name_title);
        textView.setText("编辑音乐名");
        nameEdit = (EditText) dialogView.findViewById(R.id.round);
        nameEdit.setText(title);
        Button cancel = (Button) dialogView.findViewById(R.id.cencal_btn);
        Button ok = (Button) dialogView.findViewById(R.id.ok_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the field text exactly as typed, so an empty field becomes an empty name,
                // then closes without waiting for the reply.
                updateSongName(songId, nameEdit.getText().toString());
                dialog.dismiss();

            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        dialog.getWindow().getAttributes().y = 0;
        dialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        // Uses a wider dimension than the confirmation dialogs.
        params.width = (int) getResources().getDimensionPixelSize(R.dimen.dimen_400_dip);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 修改音乐名称
     */
    private void updateSongName(String songId, String songName) {
        // Besides the id and the new name, the map carries the path under "api_url", and the same
        // path is passed to putJson.
        final SortedMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("api_url", "app/v1/song/");
        treeMap.put("id", songId);
        treeMap.put("songName", songName);
        OkHttpManager.putJson("app/v1/song/", treeMap, true, new Callback() {
            @Override
            public void onFailure( Call call, java.io.IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws java.io.IOException {
                final String body = response.body().string();
                MyLog.d("resupont", body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject object = JSON.parseObject(body);
                        // On success, shows a toast and reloads whichever list is on screen, the
                        // album when fromAlbum is set and the full list otherwise; any other reply
                        // shows nothing.
                        if (object != null && object.getBoolean("success")) {
                            Utils.showToast("修改成功", NewMusicianMusicActivity.this);
                            if (fromAlbum) {
                                loadAlbumSongs(albumId, albumName);
                            } else {
                                subMusicTxt.setText("所有专辑");
                                loadMusicianSongs(musicianId);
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

    /**
     * 根据歌手加载专辑
     *
     * @param authorId 歌手id
     * @param type     0:加载到播放全部 1:加载到移动到专辑
     */
    private void loadAlbums(String authorId, final String type) {
        // The musician id goes in the "musician=" key; the TreeMap puts the empty path key first.
        final SortedMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("", "app/v1/album/list?");
        treeMap.put("musician=", authorId);
        OkHttpManager.getRequest(this, treeMap, new Callback() {

            @Override
            public void onFailure( Call call, java.io.IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws java.io.IOException {
                final String body = response.body().string();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        JSONObject object = JSON.parseObject(body);
                        if (object != null && object.get("data") != null) {
                            albums = new ArrayList<MusAlbumDo>();
                            albums = Utils.getResults(NewMusicianMusicActivity.this, object, MusAlbumDo.class);
                            // With no albums the target list gets no adapter, so the picker stays
                            // empty.
                            if (albums.size() > 0) {
                                AlbumAdapter adapter = new AlbumAdapter(NewMusicianMusicActivity.this, albums);
                                // Type "0" wires the filter sheet, anything else the move picker.
                                if (type.equals("0")) {
                                    playAllAlbumList.setAdapter(adapter);
                                    ListScrollUtil.setListViewHeightBasedOnChildren(playAllAlbumList, NewMusicianMusicActivity.this, 0);
                                    playAllAlbumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Loads the tapped album's songs, passing its id as a
                                            // string, and closes the filter sheet at once.
                                            loadAlbumSongs("" + albums.get(position).getId(), albums.get(position).getAlbumName());
                                            playAllDialog.dismiss();
                                        }
                                    });
                                } else {
                                    musicAlbumList.setAdapter(adapter);
                                    ListScrollUtil.setListViewHeightBasedOnChildren(musicAlbumList, NewMusicianMusicActivity.this, 0);
                                    musicAlbumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Opens the confirmation with the album's position and
                                            // closes the picker; the move itself happens only on
                                            // OK.
                                            showMoveAlbumDialog(position);
                                            moveAlbumDialog.dismiss();
                                        }
                                    });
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

    /**
     * 给专辑移动歌曲
     *
     * @param albumId 目标专辑id
     * @param songId  歌曲id
     */
    private void moveSongToAlbum(int albumId, int songId) {
        // The song id and the target album id go as strings, with the path also under "api_url".
        SortedMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("api_url", "app/v1/song/");
        treeMap.put("albumId", albumId + "");
        treeMap.put("id", songId + "");
        OkHttpManager.putJson("app/v1/song/", treeMap, true, new Callback() {
            @Override
            public void onFailure( Call call, java.io.IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws java.io.IOException {
                final String body = response.body().string();
                MyLog.d("response", body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject object = JSON.parseObject(body);
                        if (object != null) {
                            // On success the full musician list is reloaded and the header label
                            // reset, even when the user was viewing an album.
                            if (object.getBoolean("success")) {
                                Utils.showToast("编辑成功", NewMusicianMusicActivity.this);
                                subMusicTxt.setText("所有专辑");
                                loadMusicianSongs(musicianId);
                            } else {
                                // A needLogin reply redirects to login and, if a message exists,
                                // also shows it.
                                if (object.getBooleanValue("needLogin")) {
                                    redirectToLogin();
                                }
                                if (object.get("message") != null) {
                                    Utils.showToast(object.get("message").toString(), NewMusicianMusicActivity.this);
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

    /**
     * 删除歌曲
     *
     * @param songId 歌曲id
     */
    private void deleteSong(String songId) {
        // The map stays empty; the song id travels only in the path.
        SortedMap<String, String> treeMap = new TreeMap<String, String>();
        OkHttpManager.postJsonLogged("app/v1/song/" + songId, treeMap, true, new Callback() {

            @Override
            public void onFailure( Call call, java.io.IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws java.io.IOException {
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject object = JSON.parseObject(body);
                        if (object != null) {
                            if (object.getBoolean("success")) {
                                Utils.showToast("删除成功", NewMusicianMusicActivity.this);
                            } else if (object.get("message") != null) {
                                Utils.showToast(object.get("message").toString(), NewMusicianMusicActivity.this);
                            }
                            // The list is reloaded after any parsed reply, success or not.
                            if (fromAlbum) {
                                loadAlbumSongs(albumId, albumName);
                            } else {
                                subMusicTxt.setText("所有专辑");
                                loadMusicianSongs(musicianId);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 加载该专辑的歌曲
     */
    private void loadAlbumSongs(final String albumId, final String albumName) {
        // The parameters shadow the fields, hence the qualified names; storing them before the
        // request lets later reloads target this album even if the request fails.
        NewMusicianMusicActivity.this.albumId = albumId;
        NewMusicianMusicActivity.this.albumName = albumName;
        final SortedMap<String, String> treeMap = new TreeMap<String, String>();
        // No page parameters are sent, so the list holds whatever the server returns for the
        // album.
        treeMap.put("", "app/v1/song/list?");
        treeMap.put("albumId=", albumId);
        OkHttpManager.getRequest(this, treeMap, new Callback() {

            @Override
            public void onFailure( Call call, java.io.IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws java.io.IOException {
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject object = JSON.parseObject(body);
                        if (object != null && object.get("data") != null) {
                            musics = new ArrayList<MusicDo>();
                            musics = Utils.getResults(NewMusicianMusicActivity.this, object, MusicDo.class);
                            subMusicTxt.setText(albumName);
                            // fromAlbum becomes true only once a reply carries data.
                            fromAlbum = true;
                            listLayoutTxt.setText("(" + musics.size() + "首)");
                            playAllBtn.setImageResource(R.drawable.icon_music_menu_list_detail);
                            if (musics != null && musics.size() > 0) {

                                noDetailLayout.setVisibility(View.GONE);
                                musicListView.setVisibility(View.VISIBLE);
                                // Notifies before setting the adapter again, so rows are rebound
                                // from the new musics.
                                musicAdapter.notifyDataSetChanged();
                                musicListView.setAdapter(musicAdapter);
                                musicListView.setOnDragDropListener(NewMusicianMusicActivity.this);
                            } else {
                                noDetailTxt.setText("暂时没有音乐~");
                                noDetailLayout.setVisibility(View.VISIBLE);
                                musicListView.setVisibility(View.GONE);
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

    /**
     * Reads musics directly, so it is attached only after a load has filled that list.
     */
    private BaseAdapter musicAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return musics.size();
        }

        @Override
        public Object getItem(int position) {
            return musics.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids come from MusicDo.hashCode, not from the song id.
            return musics.get(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Inflates a row only when no recycled view exists; the holder kept in the tag caches
            // each child lookup for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(NewMusicianMusicActivity.this).inflate(R.layout.item_musician_music, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final MusicDo item = (MusicDo) getItem(position);
            // Row image is the song's album image path appended to the fixed site prefix.
            imageLoader.showImageAsync(NewMusicianMusicActivity.this, viewHolder.getAlbumImage(), "https://www.musicapp.example/" + item.getAlbumImg(), R.drawable.icon_music_noimg);
            viewHolder.getNameText().setText(item.getSongName() + "");
            viewHolder.getAlbumText().setText("专辑：" + item.getAlbumName());
            // Listeners are reattached on every bind so a recycled row acts on its current
            // position.
            viewHolder.getMoreButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMusicActions(position);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After starting or toggling playback, clears the play flag on every other
                    // song and redraws, so at most the tapped row keeps the playing style.
                    playMusic(musics, item, position);
                    for (int i = 0; i < musics.size(); i++) {
                        if (i != position) {
                            if (item != null) {
                                if (musics.size() > 0) {
                                    musics.get(i).setPlay(false);
                                }
                            }
                        }
                    }
                    notifyDataSetChanged();
                }
            });
            // Drag handles appear only in mode "1", and touching one starts the drag.
            if (NewMusicianMusicActivity.this.mode.equals("1")) {
                viewHolder.getMoveButton().setVisibility(View.VISIBLE);
                viewHolder.getMoveButton().setOnTouchListener(touchListener);
            } else {
                viewHolder.getMoveButton().setVisibility(View.GONE);
            }
            // The tag carries the row position as an Integer for touchListener.
            viewHolder.getMoveButton().setTag(Integer.parseInt(position + ""));
            //初始化播放状态
            if (playingMusics != null) {
                if (NewMusicianMusicActivity.this.app.playerBinder != null && NewMusicianMusicActivity.this.app.playerBinder != null) {
                    if (NewMusicianMusicActivity.this.app.playerBinder.isPlaying()) {
                        if (NewMusicianMusicActivity.this.app.playerBinder.getCurrentIndex() < playingMusics.size()) {
                            if (playingMusics.get(NewMusicianMusicActivity.this.app.playerBinder.getCurrentIndex()).getMusicid() == item.getId()) {
                                if (NewMusicianMusicActivity.this.app.playerBinder.isPlaying()) {
                                    item.setPlay(true);
                                } else {
                                    item.setPlay(false);
                                }

                            }
                        }
                    }
                }
            }
            // Playing rows start the play_l frame animation and turn the name red; others stop it,
            // turn the name black and show the static play icon.
            if (item.isPlay()) {
                viewHolder.getMusicIcon().setBackgroundResource(R.drawable.music_list_play_l);
                NewMusicianMusicActivity.this.animDrawable = (AnimationDrawable) viewHolder.getMusicIcon().getBackground();
                NewMusicianMusicActivity.this.animDrawable.start();
                NewMusicianMusicActivity.this.animDrawable.setLevel(7);
                viewHolder.getNameText().setTextColor(Color.parseColor("#F94D4D"));
                item.setPlay(true);
            } else {
                viewHolder.getMusicIcon().setBackgroundResource(R.drawable.music_list_play_l);
                NewMusicianMusicActivity.this.animDrawable = (AnimationDrawable) viewHolder.getMusicIcon().getBackground();
                NewMusicianMusicActivity.this.animDrawable.stop();
                viewHolder.getNameText().setTextColor(Color.parseColor("#000000"));
                viewHolder.getMusicIcon().setBackgroundResource(R.drawable.icon_play_all);
            }
            return convertView;
        }

        private void playMusic(List<MusicDo> list, MusicDo singleMusic, int position) {
            // Reread first, since another screen may have changed the app's play list.
            playingMusics = NewMusicianMusicActivity.this.app.getPlayList();
            //如果播放列表与当前播放列表相同，直接播放
            if (playingMusics != null && playingMusics.size() == musics.size() && playingMusics.get(0).getMusicid() == list.get(0).getId()) {
                // Tapping the song the player is on pauses it if playing and resumes it otherwise;
                // tapping another song of the same list jumps to its position.
                if (playingMusics.get(NewMusicianMusicActivity.this.app.playerBinder.getCurrentIndex()).getMusicid() == singleMusic.getId()) {
                    if (NewMusicianMusicActivity.this.app.playerBinder.isPlaying()) {
                        NewMusicianMusicActivity.this.app.playerBinder.pausePlayback();
                        singleMusic.setPlay(false);
                    } else {
                        NewMusicianMusicActivity.this.app.playerBinder.resumeAt(0);
                        singleMusic.setPlay(true);
                    }
                } else {
                    // Guards against a position past the end of the player's list.
                    if (position < playingMusics.size()) {
                        NewMusicianMusicActivity.this.app.playerBinder.playAt(position, 0);
                    }
                    singleMusic.setPlay(true);
                }
            } else {
                // Otherwise the whole visible list is saved as the new play list under a key built
                // from "Musician_" and the tapped song id, and playback starts at the tapped
                // position when saving succeeds.
                if (NewMusicianMusicActivity.this.app.saveMusicList(list, "Musician_" + singleMusic.getId())) {
                    playingMusics = NewMusicianMusicActivity.this.app.getPlayList();
                    NewMusicianMusicActivity.this.app.playerBinder.playAt(position, 0);
                }
                singleMusic.setPlay(true);
            }
        }

        // Returns false so the touch still reaches the button and the list after the drag has been
        // started from the position in the view's tag.
        private View.OnTouchListener touchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Object obj = v.getTag();
                if (obj != null) {
                    if (obj instanceof Integer)
                        musicListView.startDrag(((Integer) obj).intValue());
                }
                return false;
            }
        };

        // Each getter finds its child on first use and caches it for this row's lifetime.
        final class ViewHolder {
            private View root;
            private UseImageView musicImg;
            private TextView nameTxt, albumTxt;
            private Button moreBtn;
            private ImageButton moveBtn;
            private ImageView icon;
            private RelativeLayout imgLayout;

            public ViewHolder(View view) {
                this.root = view;
            }

            public UseImageView getAlbumImage() {
                if (musicImg == null)
                    musicImg = (UseImageView) root.findViewById(R.id.music_img);
                return musicImg;
            }

            public ImageButton getMoveButton() {
                if (moveBtn == null) {
                    moveBtn = (ImageButton) root.findViewById(R.id.iv_move_music);

                }
                return moveBtn;
            }

            public TextView getNameText() {
                if (nameTxt == null)
                    nameTxt = (TextView) root.findViewById(R.id.music_name);

                return nameTxt;
            }

            public TextView getAlbumText() {
                if (albumTxt == null)
                    albumTxt = (TextView) root.findViewById(R.id.sub_music_ablum);
                return albumTxt;
            }

            public Button getMoreButton() {
                if (moreBtn == null)
                    moreBtn = (Button) root.findViewById(R.id.music_more);
                return moreBtn;
            }

            public RelativeLayout getImgLayout() {
                if (imgLayout == null) {
                    imgLayout = (RelativeLayout) root.findViewById(R.id.music_img_layout);
                }
                return imgLayout;
            }

            public ImageView getMusicIcon() {

                if (icon == null) {
                    icon = (ImageView) root.findViewById(R.id.icon_music_img);
                }

                return icon;
            }
        }
    };


    /**
     * 加载音乐喜欢数
     *
     * @param objectType 对象类型，0为单曲
     * @param objectId   音乐的id
     */
    private void loadLikeCount(String objectType, String objectId) {
        SortedMap<String, String> treeMap = new TreeMap<String, String>();
        // Sorted keys put the empty path key first, then "objectId=" before "objectType=", since
        // 'I' sorts before 'T'.
        treeMap.put("", "app/v1/likeMusic/count?");
        treeMap.put("objectType=", objectType);
        treeMap.put("objectId=", objectId);
        OkHttpManager.getRequest(this, treeMap, new Callback() {

            @Override
            public void onFailure( Call call, java.io.IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws java.io.IOException {
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject object = JSON.parseObject(body);
                        if (object != null) {
                            // The reply's totalCount, as a string, goes to ShareMenuAdapter along
                            // with the labels and icons.
                            ShareMenuAdapter adapter = new ShareMenuAdapter(NewMusicianMusicActivity.this, menuItems, menuIcons, object.get("totalCount").toString());
                            menuList.setAdapter(adapter);
                            menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Positions follow menuItems; every case, the default
                                    // included, dismisses the menu after acting.
                                    switch (position) {
                                        case 0:
                                            // Passes singer as description, song URL, song name
                                            // and album image, with the fixed site as target and a
                                            // type meaning "music".
                                            shareMusic(musics.get(currentIndex).getSinger(),
                                                    musics.get(currentIndex).getSongUrl(),
                                                    musics.get(currentIndex).getSongName(),
                                                    musics.get(currentIndex).getAlbumImg(),
                                                    "https://www.musicapp.example",
                                                    "音乐");
                                            break;
                                        case 1:
                                            // Type "0" marks the target as a single song; the
                                            // reply handler flips the local flag and rebuilds this
                                            // menu.
                                            toggleFavorite("0", musics.get(currentIndex).getId() + "");
                                            break;
                                        case 2:
                                            Intent intent = new Intent(NewMusicianMusicActivity.this, NewAlbumActivity.class);
                                            // The extra key is spelled "AblumId", as
                                            // NewAlbumActivity receives it, with the album id as a
                                            // string.
                                            intent.putExtra("AblumId", musics.get(currentIndex).getAlbumId() + "");
                                            startActivity(intent);
                                            break;

                                        default:
                                            break;
                                    }
                                    menuDialog.dismiss();
                                }
                            });
                        }
                    }
                });
                if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }

    /**
     * 分享音乐
     *
     * @param description 描述
     * @param musicUrl    音乐的地址
     * @param title       标题
     * @param imageUrl    图片的地址
     * @param targetUrl   分享的地址
     * @param type        类型
     */
    protected void shareMusic(final String description, String musicUrl,
                              final String title, String imageUrl, final String targetUrl, String type) {
        // URLs are the site prefix plus the URL-encoded result of Utils.str2PlayerStr, with %3A,
        // %25 and %2F turned back into ':', '%' and '/'; e.g. "a/b c" encodes to "a%2Fb+c" and
        // ends as "a/b+c".
        StringBuilder buffer = new StringBuilder();
        try {
            // Undoing %25 lets existing escapes pass through: "%20" encodes to "%2520" and returns
            // as "%20"; an escaped "%2F" also comes back as "%2F" and the following replace then
            // turns it into '/'.
            buffer.append("https://www.musicapp.example/").append(URLEncoder.encode(Utils.str2PlayerStr(musicUrl), "utf-8").replace("%3A", ":")
                    .replace("%25", "%").replace("%2F", "/").toString());
            System.out.println("-------" + buffer.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder buffer2 = new StringBuilder();
        try {
            buffer2.append("https://www.musicapp.example/").append(URLEncoder.encode(Utils.str2PlayerStr(imageUrl), "utf-8").replace("%3A", ":")
                    .replace("%25", "%").replace("%2F", "/").toString());
            System.out.println("-------" + buffer2.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The music URL, the title, the target URL after Utils.str2HexStr, the album image as
        // thumbnail, and the singer as description make up the shared media.
        final UMusic uMusic = new UMusic(buffer.toString());
        uMusic.setTitle(title);
        uMusic.setmTargetUrl(Utils.str2HexStr(targetUrl));
        uMusic.setThumb(new UMImage(NewMusicianMusicActivity.this, buffer2.toString()));
        uMusic.setDescription(description);


        // The share board lists five platforms; Sina gets a text-only post naming the singer,
        // title and converted target URL, while the rest get the music media with the singer as
        // text.
        new ShareAction(NewMusicianMusicActivity.this)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA media) {
                        if (media == SHARE_MEDIA.SINA) {
                            new ShareAction(NewMusicianMusicActivity.this).setPlatform(media)
                                    .withText("分享" + description + "的单曲" + title + ":" + Utils.str2HexStr(targetUrl) + "（来自@MUSICAPP）")
                                    .setCallback(shareListener)
                                    .share();
                        } else {
                            new ShareAction(NewMusicianMusicActivity.this).setPlatform(media)
                                    .withText(description)
                                    .withMedia(uMusic)
                                    .setCallback(shareListener)
                                    .share();
                        }
                    }
                })
                .open();
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            MyLog.d("plat", "platform" + platform);
            // A WEIXIN_FAVORITE result shows a "saved" toast, and any other platform shows a
            // "shared" toast.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(NewMusicianMusicActivity.this, " 收藏成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(NewMusicianMusicActivity.this, " 分享成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(NewMusicianMusicActivity.this, " 分享失败", Toast.LENGTH_SHORT).show();
            if (t != null) {
                MyLog.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(NewMusicianMusicActivity.this, " 取消分享", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 设置或取消收藏
     *
     * @param objectType 对象类型，0为单曲
     * @param objectId   音乐的id
     */
    private void toggleFavorite(String objectType, String objectId) {

        SortedMap<String, String> treeMap = new TreeMap<String, String>();
        // Object type and id go into the path, and the same path is also sent under "api_url".
        treeMap.put("api_url", "app/v1/likeMusic/favorite/" + objectType + "/" + objectId);
        OkHttpManager.postJson("app/v1/likeMusic/favorite/" + objectType + "/" + objectId, treeMap, true, new Callback() {
            @Override
            public void onFailure( Call call, java.io.IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws java.io.IOException {
                final String body = response.body().string();
                MyLog.d("response", body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject object = JSON.parseObject(body);
                        if (object != null) {
                            // On success the local favorite flag and the icon in slot 1 flip
                            // together, then showMusicMenu builds a fresh menu that refetches the
                            // count; a needLogin reply redirects to login instead.
                            if (object.getBoolean("success")) {
                                if (musics.get(currentIndex).isFavorite()) {
                                    menuIcons[1] = R.drawable.icon_music_menu_like;
                                    musics.get(currentIndex).setFavorite(false);
                                } else {
                                    menuIcons[1] = R.drawable.icon_collect_click;
                                    musics.get(currentIndex).setFavorite(true);
                                }
                                showMusicMenu(currentIndex);
                            } else if (object.getBooleanValue("needLogin")) {
                                redirectToLogin();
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

    @Override
    protected void onDestroy() {
        // The order is saved only in mode "1" and only after at least one drop has built sortList.
        if (mode.equals("1")) {
            if (sortList != null) {
                // The request starts while the activity is being destroyed, and its reply is
                // handled asynchronously afterwards.
                saveSongSort();
            }
        }
        super.onDestroy();
    }

    /**
     * 保存歌曲的顺序
     */
    private void saveSongSort() {
        SortedMap<String, String> treeMap = new TreeMap<String, String>();
        // The body is sortList serialized by fastjson as a JSON array, one entry per song with its
        // id and position.
        OkHttpManager.putRaw("app/v1/song/sort", JSONObject
                .toJSONString(sortList).toString(), true, new Callback() {
            @Override
            public void onFailure( Call call, java.io.IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws java.io.IOException {
                final String body = response.body().string();
                MyLog.d("response", body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject object = JSON.parseObject(body);
                        if (object != null) {
                            // Success shows a toast and calls finish; a needLogin reply redirects
                            // to login; any other reply shows its message if present.
                            if (object.getBoolean("success")) {
                                Utils.showToast("修改成功", NewMusicianMusicActivity.this);
                                finish();

                            } else if (object.getBooleanValue("needLogin")) {
                                redirectToLogin();
                            } else {
                                if (object.get("message") != null) {
                                    Utils.showToast(object.get("message").toString(), NewMusicianMusicActivity.this);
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

/*
 * Shows the songs of one musician or one album, fetched over HTTP with OkHttpManager and parsed
 * with fastjson, and lets the user play, share, like or open each song's album; when opened with
 * the "Code" extra set to "1" it instead offers renaming, moving to another album and deleting.
 * initView reads the intent extras and wires the views, onResume chooses between the album loader
 * and the musician loader, and each loader parses the reply on the UI thread into musicItems and
 * rebinds musicAdapter. A row's menu stores its position in selectedIndex, which the later dialog
 * callbacks read to know which song they act on. Playback goes through the application's playlist
 * and player binder, and the adapter marks the row that matches the binder's current track as
 * playing.
 */
package com.jalsarex.music.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.jalsarex.music.acitivtynew.NewAlbumActivity;
import com.jalsarex.music.acitivtynew.NewMusicianMusicActivity;
import com.jalsarex.music.adapter.AlbumAdapter;
import com.jalsarex.music.adapter.ShareMenuAdapter;
import com.jalsarex.music.application.JalsarexApplication;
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
 * Serves as the click listener for the back button, the two header buttons and several dialog
 * views, all dispatched by view id in onClick.
 */
public class MusicianMusicActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.back_btn)
    private ImageButton backBtn;
    @Bind(R.id.no_detail_layout)
    private RelativeLayout noDetailLayout;
    @Bind(R.id.no_detail_txt)
    private TextView noDetailTxt;
    private UseImageView backgroundImg;
    private Button settingMusicBtn;
    private RelativeLayout settingLayout;
    private TextView settingAttentionTxt;
    private TextView settingAttentionDetails;
    private TextView musicianNameTxt, subMusicTxt;
    private TextView listLayoutTxt;
    private ImageButton playAllBtn;
    /**
     * albumId and albumName remember the album last requested, so onResume and the reloads after
     * an edit or delete fetch the same album again while inAlbumMode is set.
     */
    private String musicianId, albumId, albumName;
    private Dialog mainMenuDialog;
    private View dialogView;
    private ListView menuList;
    private Button cancelBtn;
    private List<String> menuItems;
    private List<MusicSort> musicSortList;
    /**
     * "1" selects the management view (move button on rows, edit/move/delete menu); the value is
     * replaced by the "Code" intent extra in initView.
     */
    private String viewCode = "1";


    /**
     * Icons line up by index with menuItems (share, like, album details); index 1 is swapped
     * between the liked and unliked drawables by showItemMenu and toggleFavorite before the menu
     * adapter is built.
     */
    private int menuIcons[] = {
            R.drawable.icon_musician_menu_share,
            R.drawable.icon_music_menu_like,
            R.drawable.icon_music_menu_album
    };
    private AsyncImageLoader imageLoader;
    @Bind(R.id.musician_music_list)
    private ListView musicListView;
    private List<MusicDo> musicItems;
    private MusicDo selectedMusic;
    /**
     * Position in musicItems of the row whose menu was opened last; the edit, move, delete, share,
     * like and album actions all read it rather than receiving the song.
     */
    private int selectedIndex = 0;
    private String nowImg;
    /**
     * True while an album's songs are shown; decides whether reloads call loadAlbumSongs or
     * loadMusicianSongs.
     */
    private boolean inAlbumMode = false;

    /**
     * Adapter over musicItems; it is attached only after a load has filled musicItems, so getCount
     * never sees the field unset.
     */
    private BaseAdapter musicAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return musicItems.size();
        }

        @Override
        public Object getItem(int position) {
            return musicItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return musicItems.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the row's ViewHolder when the ListView hands back a recycled view, so the
            // child views are looked up only once per row view.
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(MusicianMusicActivity.this).inflate(R.layout.item_musician_music, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final MusicDo item = (MusicDo) getItem(position);
            // The album image path from the server is relative, so it is appended to a fixed base
            // address; the no-image drawable shows until the download finishes or if it fails.
            imageLoader.showImageAsync(MusicianMusicActivity.this, holder.getMusicImg(), "https://www.songsite.example/" + item.getAlbumImg(), R.drawable.icon_music_noimg);
            holder.getMusicName().setText(item.getSongName() + "");
            holder.getAlbumNameTxt().setText("专辑：" + item.getAlbumName());
            // Listeners are set on every bind because a recycled row may now show a different
            // position.
            holder.getMoreButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemMenu(position);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // playFromList starts, pauses or resumes the tapped song; the loop then clears
                    // the play flag on every other item so only the tapped row can be drawn as
                    // playing after notifyDataSetChanged.
                    playFromList(musicItems, item, position);
                    for (int i = 0; i < musicItems.size(); i++) {
                        if (i != position && item != null && musicItems.size() > 0) {
                            musicItems.get(i).setPlay(false);
                        }

                    }
                    notifyDataSetChanged();
                }
            });

            // The move button shows only in management mode; its tag stores the row position.
            if (viewCode.equals("1")) {
                holder.getMoveButton().setVisibility(View.VISIBLE);
            } else holder.getMoveButton().setVisibility(View.GONE);
            holder.getMoveButton().setTag(Integer.parseInt(position + ""));
            // Syncs the row with the player: when something is playing and the binder's current
            // index falls inside playingList, the row whose id equals that track's music id gets
            // its play flag set. For example, current index 2 with playingList.get(2).getMusicid()
            // equal to this item's id marks this row.
            if (playingList != null && JalsarexApplication.playerBinder != null && JalsarexApplication.playerBinder != null && app.playerBinder.isPlaying()) {
                if (app.playerBinder.getCurrentIndex() < playingList.size())
                    if (playingList.get(app.playerBinder.getCurrentIndex()).getMusicid() == item.getId()) {
                        if (app.playerBinder.isPlaying()) {
                            item.setPlay(true);
                        } else {
                            item.setPlay(false);
                        }
                    }
            }

            // A playing row gets the animated list drawable started and a red title; other rows
            // stop that animation, switch to the static play icon and use a black title.
            if (item.isPlay()) {
                holder.getIconMusicImg().setBackgroundResource(R.drawable.music_list_play_l);
                playAnimation = (AnimationDrawable) holder.getIconMusicImg().getBackground();
                playAnimation.start();
                playAnimation.setLevel(7);
                holder.getMusicName().setTextColor(Color.parseColor("#F94D4D"));
                item.setPlay(true);
            } else {
                holder.getIconMusicImg().setBackgroundResource(R.drawable.music_list_play_l);
                playAnimation = (AnimationDrawable) holder.getIconMusicImg().getBackground();
                playAnimation.stop();
                holder.getMusicName().setTextColor(Color.parseColor("#000000"));
                holder.getIconMusicImg().setBackgroundResource(R.drawable.icon_play_all);
            }
            return convertView;
        }

        // Decides whether the app's playlist already is this list: it counts as the same when the
        // sizes match and the first entries have the same id. Same list and tapped song current:
        // pause if playing, else resume. Same list and another song: play that position. Different
        // list: save musicItems2 as the new playlist, then play from pos.
        private void playFromList(List<MusicDo> musicItems2, MusicDo selectedItem, int pos) {
            playingList = app.getPlayList();

            // Only size and first id are compared, so a list of 5 songs starting with the same
            // song as a 5-song playlist is treated as already loaded and indexed by position.
            if (playingList != null && playingList.size() == musicItems.size() && playingList.get(0).getMusicid() == musicItems2.get(0).getId()) {
                if (playingList.get(app.playerBinder.getCurrentIndex()).getMusicid() == selectedItem.getId()) {
                    if (app.playerBinder.isPlaying()) {
                        app.playerBinder.pausePlayback();
                        selectedItem.setPlay(false);
                    } else {
                        app.playerBinder.resumeAt(0);
                        selectedItem.setPlay(true);
                    }
                } else {
                    // Guards playAt against a position past the end of the current playlist.
                    if (pos < playingList.size()) {
                        app.playerBinder.playAt(pos, 0);
                    }
                    selectedItem.setPlay(true);
                }
            } else {
                // The new playlist is stored under a key built from "Musician_" and the tapped
                // song's id; playback starts only when saveMusicList reports success, while the
                // row is flagged as playing either way.
                if (app.saveMusicList(musicItems2, "Musician_" + selectedItem.getId())) {
                    playingList = app.getPlayList();
                    app.playerBinder.playAt(pos, 0);
                }
                selectedItem.setPlay(true);
            }

        }

        // Looks each child view up lazily on the first getter call and caches it, so findViewById
        // runs at most once per child for each row view.
        final class ViewHolder {
            private View rootView;
            private RelativeLayout imgLayout;
            private UseImageView musicImg;
            private ImageButton moveButton;
            private TextView musicName, albumNameTxt;
            private Button moreButton;
            private ImageView iconMusicImg;

            public ViewHolder(View rootView) {
                this.rootView = rootView;
            }

            public UseImageView getMusicImg() {
                if (this.musicImg == null) {
                    this.musicImg = (UseImageView) rootView.findViewById(R.id.music_img);
                }
                return this.musicImg;
            }

            public ImageButton getMoveButton() {
                if (this.moveButton == null) {
                    this.moveButton = (ImageButton) rootView.findViewById(R.id.iv_move_music);
                }
                return this.moveButton;
            }

            public TextView getMusicName() {
                if (this.musicName == null) {
                    this.musicName = (TextView) rootView.findViewById(R.id.music_name);
                }
                return this.musicName;
            }

            public TextView getAlbumNameTxt() {
                if (this.albumNameTxt == null) {
                    this.albumNameTxt = (TextView) rootView.findViewById(R.id.sub_music_ablum);
                }
                return this.albumNameTxt;
            }

            public Button getMoreButton() {
                if (this.moreButton == null) {
                    this.moreButton = (Button) rootView.findViewById(R.id.music_more);
                }
                return this.moreButton;
            }

            public RelativeLayout getImgLayout() {
                if (this.imgLayout == null) {
                    this.imgLayout = (RelativeLayout) rootView.findViewById(R.id.music_img_layout);
                }
                return this.imgLayout;
            }

            public ImageView getIconMusicImg() {
                if (this.iconMusicImg == null) {
                    this.iconMusicImg = (ImageView) rootView.findViewById(R.id.icon_music_img);
                }
                return this.iconMusicImg;
            }
        }
    };
    /**
     * Latest albums from loadAlbums; the move confirmation and the play-all album list index into
     * it by position.
     */
    private List<MusAlbumDo> albumList;
    private Dialog albumDialog;
    private RelativeLayout chooseAlbumLayout, allAlbumLayout;
    private ListView albumDialogList;
    private LinearLayout albumDialogCloseLayout;
    private Dialog musicMenuDialog;
    private RelativeLayout editMusicLayout, moveToAlbumLayout, deleteMusicLayout;
    private LinearLayout musicCloseBtnLayout;
    /**
     * The album, music-menu and play-all dialogs are kept and reshown after their first creation;
     * mainMenuDialog is rebuilt on every showMainMenu.
     */
    private Dialog playAllDialog;
    private RelativeLayout playAllChooseAlbumLayout, playAllAlbumLayout;
    private ListView playAllAlbumList;
    private LinearLayout playAllCloseLayout;
    /**
     * Holds whichever row's animation getView touched last; it is shared by all rows.
     */
    public AnimationDrawable playAnimation;

    @Override
    public int getLayoutId() {
        return R.layout.fact_musician_music_new;
    }

    @Override
    public void initView(View view) {
        //绑定注解
        ViewBinder.bind(this);
        backBtn.setOnClickListener(this);

        LayoutInflater inflater = getLayoutInflater();
        // The footer is added before any adapter is set; older ListView versions accept footers
        // only before setAdapter.
        View headerView = LayoutInflater.from(this).inflate(R.layout.iv_footview, null);
        musicListView.addFooterView(headerView);
        musicListView.setFocusable(false);

        musicianId = getIntent().getStringExtra("musicianId");
        imageLoader = new AsyncImageLoader(this);
        viewCode = getIntent().getStringExtra("Code");
        backgroundImg = (UseImageView) view.findViewById(R.id.background_img);
        settingMusicBtn = (Button) view.findViewById(R.id.musician_setting_music_btn);
        settingLayout = (RelativeLayout) view.findViewById(R.id.musician_setting_layout);
        settingAttentionTxt = (TextView) view.findViewById(R.id.musician_setting_attention_txt);
        settingAttentionDetails = (TextView) view.findViewById(R.id.musician_setting_attention_details);
        musicianNameTxt = (TextView) view.findViewById(R.id.musician_name);
        subMusicTxt = (TextView) view.findViewById(R.id.sub_music_txt);
        listLayoutTxt = (TextView) view.findViewById(R.id.list_layout_txt);
        playAllBtn = (ImageButton) view.findViewById(R.id.play_all_btn);

        musicianDisplayName = getIntent().getStringExtra("musician_Name");


        musicianNameTxt.setText(getIntent().getStringExtra("musician_Name") + "的音乐");
        settingMusicBtn.setOnClickListener(this);
        playAllBtn.setOnClickListener(this);
        imageLoader.showImageAsync(MusicianMusicActivity.this, backgroundImg, getIntent().getStringExtra("nowImg"), R.drawable.icon_stub);
        // The settings button shows only when the viewed musician is the logged-in user (ids
        // compared as strings). In management mode it is hidden and the settings layout shows the
        // upload hint and a changed title instead.
        if (!musicianId.equals(app.getLoginUserId(MusicianMusicActivity.this) + "")) {
            settingMusicBtn.setVisibility(View.INVISIBLE);
        } else if (viewCode.equals("1")) {
            settingMusicBtn.setVisibility(View.INVISIBLE);
            settingLayout.setVisibility(View.VISIBLE);
            settingAttentionTxt.setText("上传音乐请登录");
            settingAttentionDetails.setText("www.songsite.example音乐人后台操作");
            musicianNameTxt.setText("管理您的音乐");
        }
        nowImg = getIntent().getStringExtra("nowImg");
        // Snapshot of the app playlist that getView uses to find the currently playing row;
        // playFromList refreshes it.
        playingList = app.getPlayList();

    }

    @Override
    public void initSwipeBack(Context context) {
        // Uses imageLoader created in initView, so it must already be set when this runs.
        imageLoader.showImageAsync(backgroundImg, getIntent().getStringExtra("nowImg"), R.drawable.icon_topic_img);
        super.initSwipeBack(context);
    }

    @Override
    protected void onResume() {
        // While the launching intent carries the "ALB" extra, every resume reloads that album from
        // the extras; otherwise the mode last used decides what is reloaded.
        if (getIntent().getStringExtra("ALB") != null) {
            inAlbumMode = true;
            // loadAlbumSongs stores the id and name itself, so the two assignments below set the
            // same values again.
            loadAlbumSongs(getIntent().getStringExtra("ALBID") + "", getIntent().getStringExtra("ALB"));
            albumId = getIntent().getStringExtra("ALBID");
            albumName = getIntent().getStringExtra("ALB");
        } else {
            if (inAlbumMode) {
                loadAlbumSongs(albumId, albumName);
            } else {
                loadMusicianSongs(musicianId);
            }
        }

        super.onResume();
    }

    /**
     * Keys are query fragments kept sorted by the TreeMap, so the empty key holding the path comes
     * first, then countPage=, owner= and page=; joining them is left to OkHttpManager.getRequest.
     * It asks for page 1 with up to 100 songs owned by the given id.
     */
    private void loadMusicianSongs(String artidId) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "app/v1/song/list?");
        params.put("owner=", artidId);
        params.put("page=", "1");
        params.put("countPage=", "100");
        OkHttpManager.getRequest(this, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's worker thread; view updates are posted with
                // runOnUiThread because views may only be changed on the main thread.
                final String result = response.body().string();
                MusicianMusicActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = JSON.parseObject(result);
                        // Without a "data" entry the reply is ignored and the screen keeps its
                        // previous content.
                        if (json != null && json.get("data") != null) {
                            musicItems = new ArrayList<>();
                            musicItems = Utils.getResults(MusicianMusicActivity.this, json, MusicDo.class);
                            playAllBtn.setImageResource(R.drawable.icon_music_menu_list_detail);
                            // The count label shows the song total, for example "(12首)" for 12
                            // songs.
                            listLayoutTxt.setText("(" + musicItems.size() + "首)");

                            // An empty result swaps the list for the empty-state layout and its
                            // text.
                            if (musicItems.size() > 0) {
                                noDetailLayout.setVisibility(View.GONE);
                                musicListView.setVisibility(View.VISIBLE);
                                musicListView.setAdapter(musicAdapter);
                                ListScrollUtil.setListViewHeightBasedOnChildren(musicListView, MusicianMusicActivity.this, 0);
                            } else {
                                noDetailTxt.setText("暂时没有音乐~");
                                noDetailLayout.setVisibility(View.VISIBLE);
                                musicListView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                // Releases the response body after its string has been read.
                if (response.body() != null) {
                    response.body().close();
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_all_btn:
                // The play-all dialog is built once; after that it is only shown again, so its
                // album list is fetched only on first creation.
                if (playAllDialog == null) {
                    showPlayAllDialog();
                } else playAllDialog.show();
                break;
            case R.id.musician_setting_music_btn:
                // Opens the management screen for the same musician with "Code" set to "1",
                // passing on the name, image and id.
                Intent intent = new Intent(MusicianMusicActivity.this, NewMusicianMusicActivity.class);
                intent.putExtra("Code", "1");
                intent.putExtra("musicianId", musicianId);
                intent.putExtra("nowImg", nowImg);
                intent.putExtra("musician_Name", musicianDisplayName);
                startActivity(intent);
                break;
            case R.id.cancel_btn:
                mainMenuDialog.dismiss();
                break;
            // The edit menu closes before the delete confirmation opens.
            case R.id.delete_music_layout:

                musicMenuDialog.dismiss();

                showDeleteDialog();

                break;
            case R.id.move_to_album_layout:
                musicMenuDialog.dismiss();
                // The album dialog is built once; its album list is loaded only when it is first
                // created.
                if (albumDialog == null) {
                    showAlbumDialog();
                } else {
                    albumDialog.show();
                }

                break;
            case R.id.edit_music_layout:

                // Uses the song at selectedIndex, set when its row menu was opened.
                showEditNameDialog(musicItems.get(selectedIndex).getId() + "", musicItems.get(selectedIndex).getSongName());
                musicMenuDialog.dismiss();
                break;
            // Leaves album mode and reloads all of the musician's songs.
            case R.id.all_album_layout:
                subMusicTxt.setText("所有专辑");
                inAlbumMode = false;
                loadMusicianSongs(musicianId);
                playAllDialog.dismiss();
                break;
            case R.id.back_btn:
                finish();
                break;
            // The album dialog's close layout shares this id but has its own listener, so this
            // case only handles the play-all dialog's close layout.
            case R.id.close_btn_layout:
                playAllDialog.dismiss();
                break;
        }
    }

    /**
     * Confirmation before deleting; OK sends the id of the song at selectedIndex to deleteSong.
     * Touching outside does not close it.
     */
    public void showDeleteDialog() {

        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        View logoutView = (View) LayoutInflater.from(MusicianMusicActivity.this).inflate(R.layout.dialog_on_del_alb,
                null);

        TextView manifestTxt = (TextView) logoutView.findViewById(R.id.del_alb_txt);
        manifestTxt.setText("确定删除当前音乐吗");
        Button cancelBtn = (Button) logoutView.findViewById(R.id.cencal_btn);
        Button okBtn = (Button) logoutView.findViewById(R.id.ok_btn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSong(musicItems.get(selectedIndex).getId() + "");
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(logoutView);
        dialog.getWindow().getAttributes().y = 0;
        dialog.show();

        Display display = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Width is set from a dimension resource after show, on the window the dialog has just
        // displayed.
        p.width = (int) getResources().getDimensionPixelSize(R.dimen.dimen_373_dip);
        dialog.getWindow().setAttributes(p);
    }

    /**
     * position indexes albumList; OK moves the song at selectedIndex into that album.
     */
    public void showMoveDialog(final int position) {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        View logoutView = (View) LayoutInflater.from(MusicianMusicActivity.this).inflate(R.layout.dialog_on_del_alb,
                null);

        TextView manifestTxt = (TextView) logoutView.findViewById(R.id.del_alb_txt);
        manifestTxt.setText("确定移动到所选专辑吗");
        Button cancelBtn = (Button) logoutView.findViewById(R.id.cencal_btn);
        Button okBtn = (Button) logoutView.findViewById(R.id.ok_btn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSongToAlbum(albumList.get(position).getId(), musicItems.get(selectedIndex).getId());
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(logoutView);
        dialog.getWindow().getAttributes().y = 0;
        dialog.show();

        Display display = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) getResources().getDimensionPixelSize(R.dimen.dimen_373_dip);
        dialog.getWindow().setAttributes(p);
    }

    /**
     * Builds the bottom sheet listing albums to move the selected song to; the all-albums row is
     * hidden because only a concrete album can be a target.
     */
    public void showAlbumDialog() {
        albumDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_music, null);
        chooseAlbumLayout = (RelativeLayout) dialogView.findViewById(R.id.choose_album_layout);
        chooseAlbumLayout.setOnClickListener(this);
        TextView textView = (TextView) dialogView.findViewById(R.id.choose_album_txt);
        textView.setText("选择要移至的专辑");
        ImageView imageView = (ImageView) dialogView.findViewById(R.id.choose_album_img);
        imageView.setImageResource(R.drawable.icon_move_to_alb);
        allAlbumLayout = (RelativeLayout) dialogView.findViewById(R.id.all_album_layout);
        allAlbumLayout.setVisibility(View.GONE);
        albumDialogList = (ListView) dialogView.findViewById(R.id.music_alb_list);
        // Code "1" makes loadAlbums fill albumDialogList; the reply arrives asynchronously, so the
        // list may fill after the dialog is already shown.
        loadAlbums(musicianId, "1");
        albumDialogCloseLayout = (LinearLayout) dialogView.findViewById(R.id.close_btn_layout);
        albumDialogCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumDialog.dismiss();
            }
        });
        albumDialog.setCanceledOnTouchOutside(true);
        //将布局设置给Dialog
        albumDialog.setContentView(dialogView);
        Window dialogWindow = albumDialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 0;//设置Dialog距离底部的距离
        //将属性设置给窗体
        dialogWindow.setAttributes(lp);
        albumDialog.show();//显示对话框
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = albumDialog.getWindow().getAttributes();
        // Full display width and a fixed height from resources.
        p.width = d.getWidth();
        p.height = (int) getResources().getDimensionPixelSize(R.dimen.dimen_373_dip);
        albumDialog.getWindow().setAttributes(p);
    }

    /**
     * Management mode opens the edit/move/delete menu (created once); otherwise the like icon is
     * chosen from the song's favorite flag before the share menu is built.
     */
    public void showItemMenu(int position) {
        selectedIndex = position;

        if (viewCode.equals("1")) {
            if (musicMenuDialog == null) {
                showMusicMenuDialog();
            } else musicMenuDialog.show();

        } else {
            if (musicItems.get(position).isFavorite()) {
                menuIcons[1] = R.drawable.icon_collect_click;
            } else {
                menuIcons[1] = R.drawable.icon_music_menu_like;
            }
            showMainMenu(position);
        }
    }

    /**
     * Builds a new bottom sheet each call. Its list stays empty until loadLikeCount returns,
     * because the adapter needs the like count; the order of menuItems must match menuIcons and
     * the position switch in loadLikeCount.
     */
    public void showMainMenu(int position) {
        mainMenuDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_musician_main, null);
        menuList = (ListView) dialogView.findViewById(R.id.musician_menu_list);
        cancelBtn = (Button) dialogView.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);
        menuItems = new ArrayList<>();
        menuItems.add("分享音乐");
        menuItems.add("喜欢");
        menuItems.add("专辑详情");
        // Object type "0" is the same value toggleFavorite sends for a song.
        loadLikeCount("0", musicItems.get(position).getId() + "");


        mainMenuDialog.setCanceledOnTouchOutside(true);
        //将布局设置给Dialog
        mainMenuDialog.setContentView(dialogView);
        Window dialogWindow = mainMenuDialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 0;//设置Dialog距离底部的距离
        //将属性设置给窗体
        dialogWindow.setAttributes(lp);
        mainMenuDialog.show();//显示对话框
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = mainMenuDialog.getWindow().getAttributes();
        p.width = d.getWidth();
        p.height = (int) getResources().getDimensionPixelSize(R.dimen.dimen_280_dip);
        mainMenuDialog.getWindow().setAttributes(p);

    }

    /**
     * Edit menu for the management view; its three rows are handled in onClick by their view ids,
     * while the close layout has its own listener.
     */
    public void showMusicMenuDialog() {
        musicMenuDialog = new Dialog(MusicianMusicActivity.this, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        dialogView = LayoutInflater.from(MusicianMusicActivity.this).inflate(R.layout.dialog_edit_music_music, null);

        editMusicLayout = (RelativeLayout) dialogView.findViewById(R.id.edit_music_layout);
        editMusicLayout.setOnClickListener(this);
        moveToAlbumLayout = (RelativeLayout) dialogView.findViewById(R.id.move_to_album_layout);

        moveToAlbumLayout.setOnClickListener(this);
        deleteMusicLayout = (RelativeLayout) dialogView.findViewById(R.id.delete_music_layout);
        deleteMusicLayout.setOnClickListener(this);
        musicCloseBtnLayout = (LinearLayout) dialogView.findViewById(R.id.music_close_btn_layout);
        musicCloseBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicMenuDialog.dismiss();
            }
        });
        musicMenuDialog.setCanceledOnTouchOutside(true);
        //将布局设置给Dialog
        musicMenuDialog.setContentView(dialogView);
        Window dialogWindow = musicMenuDialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 0;//设置Dialog距离底部的距离
        //将属性设置给窗体
        dialogWindow.setAttributes(lp);
        musicMenuDialog.show();//显示对话框
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = musicMenuDialog.getWindow().getAttributes();
        p.width = d.getWidth();
        p.height = (int) getResources().getDimensionPixelSize(R.dimen.dimen_284_dip);
        musicMenuDialog.getWindow().setAttributes(p);
    }

    /**
     * Album picker for play-all; code "0" makes loadAlbums fill playAllAlbumList, and the
     * all-albums row goes back to the musician's full list.
     */
    public void showPlayAllDialog() {
        playAllDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_music, null);
        playAllChooseAlbumLayout = (RelativeLayout) dialogView.findViewById(R.id.choose_album_layout);
        playAllChooseAlbumLayout.setOnClickListener(this);
        playAllAlbumLayout = (RelativeLayout) dialogView.findViewById(R.id.all_album_layout);
        playAllAlbumLayout.setOnClickListener(this);
        playAllAlbumList = (ListView) dialogView.findViewById(R.id.music_alb_list);
        loadAlbums(musicianId, "0");
        playAllCloseLayout = (LinearLayout) dialogView.findViewById(R.id.close_btn_layout);

        playAllCloseLayout.setOnClickListener(this);
        playAllDialog.setCanceledOnTouchOutside(true);
        //将布局设置给Dialog
        playAllDialog.setContentView(dialogView);
        Window dialogWindow = playAllDialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 0;//设置Dialog距离底部的距离
        //将属性设置给窗体
        dialogWindow.setAttributes(lp);
        playAllDialog.show();//显示对话框
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = playAllDialog.getWindow().getAttributes();
        p.width = d.getWidth();
        p.height = (int) getResources().getDimensionPixelSize(R.dimen.dimen_373_dip);
        playAllDialog.getWindow().setAttributes(p);

    }

    /**
     * songId is captured when the dialog opens; OK sends whatever text nameEdit holds at that
     * moment to updateSong.
     */
    public void showEditNameDialog(final String songId, String songName) {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);

        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_remark, null);
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.edit_name_title);
        dialogTitle.setText("编辑音乐名");
        nameEdit = (EditText) dialogView.findViewById(R.id.round);
        nameEdit.setText(songName);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cencal_btn);
        Button okBtn = (Button) dialogView.findViewById(R.id.ok_btn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSong(songId, nameEdit.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        dialog.getWindow().getAttributes().y = 0;
        dialog.show();

        Display display = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) getResources().getDimensionPixelSize(R.dimen.dimen_400_dip);
        dialog.getWindow().setAttributes(p);
    }


    /**
     * Musician name from the launching intent, passed on when the management screen is opened.
     */
    private String musicianDisplayName;

    /**
     * Sends the new name with a JSON PUT; on success it reloads the album or the full list,
     * whichever mode is active, so the renamed title appears.
     */
    private void updateSong(String id, String name) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("api_url", "app/v1/song/");
        params.put("id", id);
        params.put("songName", name);
        OkHttpManager.putJson("app/v1/song/", params, true, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                MyLog.d("resupont", result);
                MusicianMusicActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject jsonObject = JSON.parseObject(result);
                        if (jsonObject != null && jsonObject.getBoolean("success")) {
                            Utils.showToast("修改成功", MusicianMusicActivity.this);
                            if (inAlbumMode) {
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
     * Kept as a field so the OK listener reads the edit box of the dialog opened last.
     */
    private EditText nameEdit;

    /**
     * code "0" fills the play-all list, where picking an album loads its songs; any other code
     * fills the move dialog list, where picking an album opens the move confirmation. If the
     * musician has no albums, neither list gets an adapter.
     */
    private void loadAlbums(String mId, final String code) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "app/v1/album/list?");
        params.put("musician=", mId);

        OkHttpManager.getRequest(this, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                MusicianMusicActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject json = JSON.parseObject(result);
                        if (json != null && json.get("data") != null) {
                            albumList = new ArrayList<>();
                            albumList = Utils.getResults(MusicianMusicActivity.this, json, MusAlbumDo.class);
                            if (albumList.size() > 0) {
                                AlbumAdapter albumAdapter = new AlbumAdapter(MusicianMusicActivity.this, albumList);
                                if (code.equals("0")) {
                                    playAllAlbumList.setAdapter(albumAdapter);
                                    ListScrollUtil.setListViewHeightBasedOnChildren(playAllAlbumList, MusicianMusicActivity.this, 0);
                                    playAllAlbumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                                long id) {
                                            // Positions index the albumList field, which each load
                                            // replaces, so clicks read the most recent list.
                                            loadAlbumSongs(albumList.get(position).getId() + "", albumList.get(position).getAlbumName());
                                            playAllDialog.dismiss();
                                        }
                                    });
                                } else {
                                    albumDialogList.setAdapter(albumAdapter);
                                    ListScrollUtil.setListViewHeightBasedOnChildren(albumDialogList, MusicianMusicActivity.this, 0);
                                    albumDialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                                long id) {
                                            showMoveDialog(position);
                                            albumDialog.dismiss();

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
     * On success the full musician list is reloaded and the label reset, since the song may have
     * left the album shown. On failure a needLogin flag sends the user to login and any message is
     * shown; getBooleanValue gives false when the flag is absent.
     */
    private void moveSongToAlbum(int id, int musicId) {

        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("api_url", "app/v1/song/");
        params.put("albumId", id + "");
        params.put("id", musicId + "");

        OkHttpManager.putJson("app/v1/song/", params, true, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                MyLog.d("response", result);
                MusicianMusicActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = JSON.parseObject(result);
                        if (json != null) {
                            if (json.getBoolean("success")) {
                                Utils.showToast("编辑成功", MusicianMusicActivity.this);
                                subMusicTxt.setText("所有专辑");
                                loadMusicianSongs(musicianId);

                            } else {
                                if (json.getBooleanValue("needLogin")) {
                                    redirectToLogin();
                                }
                                if (json.get("message") != null) {
                                    Utils.showToast(json.get("message").toString(), MusicianMusicActivity.this);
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
     * The song id is part of the path and the parameters are empty; after any parsed reply the
     * current mode's list is reloaded, whether or not the delete succeeded.
     */
    private void deleteSong(String musicId) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        OkHttpManager.postJsonLogged("app/v1/song/" + musicId, params, true, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                MusicianMusicActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject json = JSON.parseObject(result);
                        if (json != null) {
                            if (json.getBoolean("success")) {

                                Utils.showToast("删除成功", MusicianMusicActivity.this);
                            } else if (json.get("message") != null) {
                                Utils.showToast(json.get("message").toString(), MusicianMusicActivity.this);
                            }
                            if (inAlbumMode) {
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
     * The id and name are stored before the request, so later reloads target this album even if
     * this request fails.
     */
    private void loadAlbumSongs(String albumId, final String name) {
        this.albumId = albumId;
        this.albumName = name;
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "app/v1/song/list?");
        params.put("albumId=", albumId);
        OkHttpManager.getRequest(this, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                MusicianMusicActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        JSONObject json = JSON.parseObject(result);
                        if (json != null && json.get("data") != null) {
                            musicItems = new ArrayList<>();
                            musicItems = Utils.getResults(MusicianMusicActivity.this, json, MusicDo.class);
                            subMusicTxt.setText(name);
                            inAlbumMode = true;
                            listLayoutTxt.setText("(" + musicItems.size() + "首)");
                            playAllBtn.setImageResource(R.drawable.icon_music_menu_list_detail);
                            if (musicItems != null &&
                                    musicItems.size() > 0) {
                                noDetailLayout.setVisibility(View.GONE);
                                musicListView.setVisibility(View.VISIBLE);
                                // Notifies and then reattaches the adapter so the list rebinds to
                                // the newly assigned musicItems.
                                musicAdapter.notifyDataSetChanged();
                                musicListView.setAdapter(musicAdapter);
                                ListScrollUtil.setListViewHeightBasedOnChildren(musicListView, MusicianMusicActivity.this, 0);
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
     * Fetches the like count for the song and only then builds the menu adapter with it; list
     * clicks map positions 0, 1 and 2 to share, like and album details, in menuItems order.
     */
    private void loadLikeCount(String objectType, String objectId) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "app/v1/likeMusic/count?");
        params.put("objectType=", objectType);
        params.put("objectId=", objectId);
        OkHttpManager.getRequest(this, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                MusicianMusicActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject json = JSON.parseObject(result);
                        if (json != null) {
                            ShareMenuAdapter shareMenuAdapter = new ShareMenuAdapter(MusicianMusicActivity.this
                                    , menuItems, menuIcons, json.get("totalCount").toString());
                            menuList.setAdapter(shareMenuAdapter);
                            menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    switch (position) {
                                        case 0:
                                            // Shares the song at selectedIndex: singer as
                                            // description, song URL, title, album image, the site
                                            // base as target and a fixed label.
                                            shareMusic(musicItems.get(selectedIndex).getSinger(), musicItems.get(selectedIndex).getSongUrl(),
                                                    musicItems.get(selectedIndex).getSongName(), musicItems.get(selectedIndex).getAlbumImg(), "https://www.songsite.example", "音乐");
                                            break;
                                        case 1:
                                            toggleFavorite("0", musicItems.get(selectedIndex).getId() + "");
                                            break;
                                        case 2:
                                            // Opens the album screen with the song's album id
                                            // under the "AblumId" extra.
                                            Intent intent = new Intent(MusicianMusicActivity.this, NewAlbumActivity.class);
                                            intent.putExtra("AblumId", musicItems.get(selectedIndex).getAlbumId() + "");
                                            startActivity(intent);
                                            break;
                                    }
                                    // The menu closes after any choice; a successful like reopens
                                    // it through toggleFavorite.
                                    mainMenuDialog.dismiss();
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
     * Cache of the application's playlist; initView and playFromList refresh it and getView reads
     * it.
     */
    List<TMusic> playingList;

    /**
     * Both the audio and the thumbnail links are the fixed base plus a path passed through
     * Utils.str2PlayerStr and URL-encoded, after which ":", "%" and "/" are restored. For a
     * converted path a/b c.mp3, encode gives a%2Fb+c.mp3 and the replacements turn it into
     * a/b+c.mp3; an existing %20 encodes to %2520 and comes back as %20.
     */
    protected void shareMusic(String name, String url, String title, String shareImg, String m, String music) {
        StringBuilder builder = new StringBuilder();
        try {
            builder.append("https://www.songsite.example/" + URLEncoder.encode(Utils.str2PlayerStr(url), "utf-8").replace("%3A", ":").replace("%25", "%").replace("%2F", "/").toString());
            System.out.println("-------" + builder.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder builderimg = new StringBuilder();
        try {
            builderimg.append("https://www.songsite.example/" + URLEncoder.encode(Utils.str2PlayerStr(shareImg), "utf-8").replace("%3A", ":").replace("%25", "%").replace("%2F", "/").toString());
            System.out.println("-------" + builderimg.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        UMusic uMusic = new UMusic(builder.toString());
        uMusic.setTitle(title);
        // The target link is m passed through Utils.str2HexStr.
        uMusic.setmTargetUrl(Utils.str2HexStr(m));
        UMImage thumb = new UMImage(this, builderimg.toString());
        uMusic.setThumb(thumb);
        uMusic.setDescription(name);

        // Opens the share board with five platforms; the chosen platform decides in the callback
        // what is sent.
        ShareAction shareAction = new ShareAction(MusicianMusicActivity.this)
                .setDisplayList(

                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

                        // The platform compared here gets a text-only share whose text embeds the
                        // converted link; every other platform gets the music object with the
                        // singer name as text.
                        if (share_media == SHARE_MEDIA.SINA) {
                            new ShareAction(MusicianMusicActivity.this)
                                    .setPlatform(share_media)
                                    .withText("分享" + name + "的单曲" + title + ":" + Utils.str2HexStr(m) + "（来自@SONGSITE）")
                                    .setCallback(shareListener)
                                    .share();
                        } else {
                            new ShareAction(MusicianMusicActivity.this)
                                    .setPlatform(share_media)//传入平台
                                    .withText(name)
                                    .withMedia(uMusic)
                                    .setCallback(shareListener)//回调监听器
                                    .share();

                        }
                    }
                });
        shareAction.open();
    }

    /**
     * Reports the outcome of a share with a toast; the favorites target, matched by enum name,
     * gets a saved message instead of a shared one.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            MyLog.d("plat", "platform" + platform);
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(MusicianMusicActivity.this, " 收藏成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MusicianMusicActivity.this, " 分享成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MusicianMusicActivity.this, " 分享失败", Toast.LENGTH_SHORT).show();
            if (t != null) {
                MyLog.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MusicianMusicActivity.this, " 取消分享", Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * No request codes are handled here; all results go to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts a like toggle for the object in the path. On success it flips the selected song's
     * favorite flag and icon index 1, then rebuilds the main menu, which reloads the like count.
     * For example, an unliked song becomes liked and shows the collected icon.
     */
    private void toggleFavorite(String objectType, String objectId) {

        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("api_url", "app/v1/likeMusic/favorite/" + objectType + "/" + objectId);
        OkHttpManager.postJson("app/v1/likeMusic/favorite/" + objectType + "/" + objectId, params, true, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                MyLog.d("response", result);
                MusicianMusicActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = JSON.parseObject(result);
                        if (json != null) {
                            if (json.getBoolean("success")) {
                                if (musicItems.get(selectedIndex).isFavorite()) {
                                    menuIcons[1] = R.drawable.icon_music_menu_like;
                                    musicItems.get(selectedIndex).setFavorite(false);
                                } else {
                                    menuIcons[1] = R.drawable.icon_collect_click;
                                    musicItems.get(selectedIndex).setFavorite(true);
                                }
                                showMainMenu(selectedIndex);
                            } else {
                                // A reply that is not a success and asks for login sends the user
                                // to the login flow; other failures change nothing.
                                if (json.getBooleanValue("needLogin")) {
                                    redirectToLogin();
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

/*
 * Binds a list of MusicDo entries to list rows that show the song name, singer and album art, and
 * routes taps on them. Tapping the name opens the detail screen. Tapping the album image logs an
 * analytics event, then either returns to the running player or hands the song to playMusic.
 * getView recycles rows through a ViewHolder stored as the view tag, so each row looks up its
 * child views only once. The album tap reads the shared player binder and play list held by
 * JalsarexApplication, and playMusic expects that binder to be non-null, which the tap handler
 * checks before calling it.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.MusicDetailActivity;
import com.jalsarex.music.activity.PlayerActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.MyImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 音乐的adapter
 */
public class HotMusicAdapter extends BaseAdapter {
  private Context context;
  private List<MusicDo> musics;
  /**
   * Application instance, used by the album tap handler for the shared play list and the
   * saved-music lookup and save.
   */
  private JalsarexApplication app;

  private LayoutInflater inflater;
  private AsyncImageLoader imageLoader;

  public HotMusicAdapter(Context context, List<MusicDo> objs) {
    this.context = context;
    this.musics = objs;
    inflater = LayoutInflater.from(context);
    imageLoader = new AsyncImageLoader(context);
    app = (JalsarexApplication)this.context.getApplicationContext();
  }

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
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A null convertView means there is no row to reuse, so a new one is inflated and its holder
    // attached as the tag; otherwise the tag set when that row was inflated here is read back.
    HotMusicAdapter.ViewHolder myViewHolder = null;
    if (convertView ==null){
      convertView = inflater.inflate(R.layout.item_hot_music, null);

      myViewHolder = new HotMusicAdapter.ViewHolder(convertView);

      convertView.setTag(myViewHolder);
    }else{
      myViewHolder = (HotMusicAdapter.ViewHolder) convertView.getTag();
    }
    final MusicDo music = musics.get(position);

    myViewHolder.getNameView().setText(music.getSongName());
    // Listeners are set again on every bind, so a recycled row always acts on the song now shown
    // at this position.
    myViewHolder.getNameView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        //打开音乐详情
        Intent intent = new Intent(context, MusicDetailActivity.class);
        // The id is passed as text, e.g. id 42 is sent as "42".
        intent.putExtra("MusicId", "" + music.getId());
        intent.putExtra("MusicName", music.getSongName());
        context.startActivity(intent);
      }
    });

    myViewHolder.getSingerView().setText(music.getSinger());
    myViewHolder.getSingerView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

      }
    });

    //音乐专辑图片
    imageLoader.showImageAsync(myViewHolder.getAlbumImage(), music.getAlbumImg(), R.drawable.icon_music_noimg);

    myViewHolder.getAlbumImage().setOnClickListener(new View.OnClickListener() {
      // The parameter map is rebuilt on each click and carries the tapped row index, e.g. the
      // third row sends index "2".
      HashMap<String,String> params;
      @Override
      public void onClick(View v) {
        params = new HashMap<String,String>();
        params.put("index",""+position);
        MobclickAgent.onEvent(context,"home_music_click",params);
        // Nothing happens until a player is bound, because playMusic calls stopPlayback on this
        // binder.
        if (JalsarexApplication.playerBinder != null) {
          //判断播放器是否在播放
          if (JalsarexApplication.playerBinder.isPlaying() && app.getPlayList() != null && app.getPlayList().size() > 0) {
            //正在播放的歌曲id和点击的音乐Id相同，跳转至播放器界面
            if (app.getPlayList().get(JalsarexApplication.playerBinder.getCurrentIndex()).getMusicid() == music.getId()) {
              // Reached only when the player is playing, the play list is non-empty and the song
              // at the player's current index has the clicked id; PLAYER_CODE "0" opens the
              // player, and the return skips the save-and-play steps below.
              Intent intent = new Intent(context, PlayerActivity.class);
              intent.putExtra("PLAYER_CODE", "0");
              context.startActivity(intent);
              return;
            }
          }
          //音乐已保存则直接播放，否则保存成功后播放
          if (app.getMusicAt(music.getId()) != null) {
            // The song is already stored in the application, so it plays at once.
            playMusic(position);
          } else {
            // saveMusic in "single" mode must return true before playback starts; if the save
            // fails, playMusic is not called and the current playback is not stopped.
            if (app.saveMusic(music, "single")) {
              playMusic(position);
            }
          }
        }
      }
    });
    return convertView;
  }

  //播放点击的音乐
  public void playMusic(int position) {
    //停止当前正在播放的歌曲
    JalsarexApplication.playerBinder.stopPlayback();
    // Playback is stopped before the player screen is opened; the URL extra joins the site base
    // address to the song's relative path, and PLAYER_CODE "1" differs from the "0" sent when the
    // clicked song is already playing.
    Intent intent = new Intent(context, PlayerActivity.class);
    intent.putExtra("musicId", "" + musics.get(position).getId());
    intent.putExtra("musicUrl", "https://www.music-site.example/" + musics.get(position).getSongUrl());
    intent.putExtra("musicName", musics.get(position).getSongName());
    intent.putExtra("musicImg", musics.get(position).getAlbumImg());
    intent.putExtra("PLAYER_CODE", "1");
    context.startActivity(intent);
  }

  /**
   * Caches one row's child views; each getter calls findViewById only on its first call and
   * returns the cached view afterwards.
   */
  public final class ViewHolder {
    private MyImageView albumImage;
    private View itemView;
    private TextView nameView;
    private TextView singerView;

    public ViewHolder(View view) {
      itemView = view;
    }

    private MyImageView getAlbumImage() {
      if (albumImage == null) {
        albumImage = (MyImageView) itemView.findViewById(R.id.hot_music_pic);
      }
      return albumImage;
    }

    private TextView getNameView() {
      if (nameView == null) {
        nameView = (TextView) itemView.findViewById(R.id.hot_music_name);
      }
      return nameView;
    }

    private TextView getSingerView() {
      if (singerView == null) {
        singerView = (TextView) itemView.findViewById(R.id.hot_music_musicer);
      }
      return singerView;
    }
  }
}

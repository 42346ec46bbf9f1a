/*
 * Lists the songs found by a search in MainSearchActivity, each row showing name, singer, album
 * and an album image loaded in the background. Tapping the image either reopens the player for the
 * song already playing, or stores the song with JalsarexApplication and starts it through
 * playMusic; the more button asks the activity to check the like state, and tapping the row opens
 * the song's detail screen. Every click handler captures the row position and reads the song from
 * the shared musics list at click time.
 */
package com.jalsarex.music.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.acitivtynew.MainSearchActivity;
import com.jalsarex.music.activity.MusicDetailActivity;
import com.jalsarex.music.activity.PlayerActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.utils.images.AsyncImageLoader;

import java.util.List;

public class SearchMusicAdapter extends BaseAdapter {
    private MainSearchActivity activity;
    private List<MusicDo> musics;
    private LayoutInflater inflater;
    private JalsarexApplication application;
    private AsyncImageLoader imageLoader;
    public SearchMusicAdapter(MainSearchActivity activity, List<MusicDo> musics) {
        this.activity = activity;
        this.musics = musics;
        application = (JalsarexApplication) this.activity.getApplicationContext();
        inflater= LayoutInflater.from(this.activity);
        imageLoader=new AsyncImageLoader(activity);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated on each call and convertView is not reused, so the holder's lazy
        // lookups run once per row.
        convertView = inflater.inflate(R.layout.item_search_music, null);
        holder =new ViewHolder(convertView);
        convertView.setTag(holder);
        holder.getNameView().setText(musics.get(position).getSongName());
        holder.getSingerView().setText(musics.get(position).getSinger());
        // The album line carries a label meaning "from album:" before the name.
        holder.getAlbumView().setText("来自专辑："+musics.get(position).getAlbumName());
        // Server image paths are relative and are joined to the site's base address; the head
        // placeholder shows until the image loads.
        imageLoader.showImageAsync(holder.getImageView(),"https://www.musicsite.example/"+musics.get(position).getAlbumImg(),R.drawable.icon_head_noimg);
        holder.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the tapped song is the one already playing: just open the player
                if(application.playerBinder.isPlaying() && application.getPlayList().get(application.playerBinder.getCurrentIndex()).getMusicid()==musics.get(position).getId()){
                    Intent intent = new Intent(activity,PlayerActivity.class);
                    // PLAYER_CODE "0" is sent without any song extras, whereas playMusic sends "1"
                    // with them.
                    intent.putExtra("PLAYER_CODE","0");
                    activity.startActivity(intent);
                }else{
                    // A song the application does not know yet is first saved as a "single" entry,
                    // and playback starts only if that save succeeds; a known song plays at once.
                    if (application.getMusicAt(musics.get(position).getId()) == null) {
                        // 单歌曲直接播放
                        if (application.saveMusic(musics.get(position), "single")) {
                            playMusic(position);
                        }
                    } else {
                        playMusic(position);
                    }
                }
            }
        });
        holder.getMoreButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the logged-in user id and the song id as strings, a fixed "0", and this
                // row's position.
                activity.checkMusicerLike(""+application.getLoginUserId(activity),""+musics.get(position).getId(),"0",position);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity,MusicDetailActivity.class);
                // The detail screen receives the id as a string along with the song name.
                intent.putExtra("MusicId",""+musics.get(position).getId());
                intent.putExtra("MusicName",musics.get(position).getSongName());
                activity.startActivity(intent);
            }
        });
        return convertView;
    }
    /**
     * Stops the current playback first, then starts the player with PLAYER_CODE "1" and the song's
     * id, full stream URL, name and album image path. The song URL gets the site prefix here,
     * while the image path is passed as stored.
     */
    public void playMusic(int position){
        application.playerBinder.stopPlayback();
        Intent intent = new Intent(activity, PlayerActivity.class);
        intent.putExtra("musicId", "" + musics.get(position).getId());
        intent.putExtra("musicUrl", "https://www.musicsite.example/" + musics.get(position).getSongUrl());
        intent.putExtra("musicName", musics.get(position).getSongName());
        intent.putExtra("musicImg", musics.get(position).getAlbumImg());
        intent.putExtra("PLAYER_CODE", "1");
        activity.startActivity(intent);
    }
    public final class ViewHolder {
        public View rootView;
        public RelativeLayout layout;
        public ImageView imageView;
        public TextView nameView;
        public TextView singerView;
        public TextView albumView;
        private Button moreButton;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
        }

        public TextView getNameView() {
            if (nameView== null) {
                nameView= this.rootView.findViewById(R.id.music_name);
            }
            return nameView;
        }
        public TextView getSingerView() {
            if (singerView== null) {
                singerView= this.rootView.findViewById(R.id.sub_musician_name);
            }
            return singerView;
        }
        public TextView getAlbumView() {
            if (albumView== null) {
                albumView= this.rootView.findViewById(R.id.sub_music_marks);
            }
            return albumView;
        }
        public ImageView getImageView() {
            if (imageView== null) {
                imageView= this.rootView.findViewById(R.id.music_img);
            }
            return imageView;
        }
        public Button getMoreButton() {
            if (moreButton== null) {
                moreButton=this.rootView.findViewById(R.id.music_more);
            }
            return moreButton;
        }

    }
}

/*
 * Shows a musician's albums as rows with a cover image, album name and song count. The same item
 * layout holds two text blocks: getView fills and shows the "all albums" block when the adapter's
 * Context is exactly MusicianAlbumActivity, and the "hot album" block for any other Context. The
 * cover uses getAlbumImg25 when it is non-null and otherwise getAlbumImg, with a default album
 * icon passed to the loader. Child views are looked up lazily through AlbumViewHolder.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.MusicianAlbumActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.MusAlbumDo;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;

import java.util.List;

public class MusicianAlbumAdapter extends BaseAdapter {

    private List<MusAlbumDo> albums;
    private Context context;
    private LayoutInflater inflater;
    private AsyncImageLoader imageLoader;
    private String artistName;

    public MusicianAlbumAdapter(Context context, List<MusAlbumDo> albums, String artistName) {
        this.context = context;
        this.albums = albums;
        this.inflater = LayoutInflater.from(this.context);
        imageLoader = new AsyncImageLoader(this.context);
        this.artistName = artistName;
    }

    @Override
    public int getCount() {
        // The count follows the list passed in, which is held by reference.
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row, and convertView is ignored.
        View itemView = inflater.inflate(R.layout.item_musician_album, null);
        AlbumViewHolder holder = new AlbumViewHolder(itemView);
        itemView.setTag(holder);
        // This check fails only when position is past the end of the list, for instance if the
        // list shrank after the count was taken; the row is then returned with nothing filled in.
        if (position < albums.size()) {
            MusAlbumDo hotAlbum = albums.get(position);
            // Only a null getAlbumImg25 falls back to getAlbumImg.
            if (hotAlbum.getAlbumImg25() != null) {
                imageLoader.showImageAsync(context, holder.getAlbumImage(), hotAlbum.getAlbumImg25(), R.drawable.icon_album_img);
            } else {
                imageLoader.showImageAsync(context, holder.getAlbumImage(), hotAlbum.getAlbumImg(), R.drawable.icon_album_img);
            }
            // getClass() == compares the exact runtime class, so a subclass of
            // MusicianAlbumActivity or a wrapped Context takes the hot-album branch.
            if (context.getClass() == MusicianAlbumActivity.class) {
                holder.getAllAlbumName().setText(hotAlbum.getAlbumName());
                // The song count becomes, for example, "12首" for a count of 12.
                holder.getAllAlbumNum().setText(hotAlbum.getSongCount() + "首");
                // Only the chosen block is made visible here; the other keeps whatever visibility
                // the layout file gives it.
                holder.getAllAlbumLayout().setVisibility(View.VISIBLE);
            } else {
                holder.getHotAlbumName().setText(hotAlbum.getAlbumName());
                holder.getHotAlbumNum().setText(hotAlbum.getSongCount() + "首");
                holder.getHotAlbumLayout().setVisibility(View.VISIBLE);
            }
        }
        return itemView;
    }

    /**
     * Each getter finds its child view on first use and caches it for the row.
     */
    public final class AlbumViewHolder {
        private Button moreButton;
        private UseImageView albumImage;
        private TextView hotAlbumName;
        private TextView hotAlbumNum;
        private TextView allAlbumName;
        private TextView allAlbumNum;
        private ImageView subMoreIcon;
        private RelativeLayout allAlbumLayout;
        private RelativeLayout hotAlbumLayout;
        private View itemView;

        public AlbumViewHolder(View contentView) {
            this.itemView = contentView;
        }

        public UseImageView getAlbumImage() {
            if (albumImage == null) {
                albumImage = (UseImageView) itemView.findViewById(R.id.hot_album_pic);
            }
            return albumImage;
        }

        public TextView getHotAlbumName() {
            if (hotAlbumName == null) {
                hotAlbumName = (TextView) itemView.findViewById(R.id.hot_album_name);
            }
            return hotAlbumName;
        }

        public TextView getHotAlbumNum() {
            if (hotAlbumNum == null) {
                hotAlbumNum = (TextView) itemView.findViewById(R.id.hot_album_num);
            }
            return hotAlbumNum;
        }

        public TextView getAllAlbumName() {
            if (allAlbumName == null) {
                allAlbumName = (TextView) itemView.findViewById(R.id.all_album_name);
            }
            return allAlbumName;
        }

        public TextView getAllAlbumNum() {
            if (allAlbumNum == null) {
                allAlbumNum = (TextView) itemView.findViewById(R.id.all_album_num);
            }
            return allAlbumNum;
        }

        public RelativeLayout getHotAlbumLayout() {
            if (hotAlbumLayout == null) {
                hotAlbumLayout = (RelativeLayout) itemView.findViewById(R.id.hot_album_layout);
            }
            return hotAlbumLayout;
        }

        public RelativeLayout getAllAlbumLayout() {
            if (allAlbumLayout == null) {
                allAlbumLayout = (RelativeLayout) itemView.findViewById(R.id.all_album_layout);
            }
            return allAlbumLayout;
        }

        public ImageView getSubMoreIcon() {
            if (subMoreIcon == null) {
                subMoreIcon = (ImageView) itemView.findViewById(R.id.sub_music_more);
            }
            return subMoreIcon;
        }

        public Button getMoreButton() {
            if (moreButton == null) {
                moreButton = (Button) itemView.findViewById(R.id.music_more);
            }
            return moreButton;
        }
    }
}

/*
 * Shows SimilarMusicianVO entries with a name and a head image. Tapping a row opens
 * NewMusicianActivity for that musician's id. The Context, inflater and a single image loader are
 * set in the constructor. Rows are inflated fresh on every call.
 */
package com.jalsarex.music.adapter2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.acitivtynew.NewMusicianActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.SimilarMusicianVO;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.MyImageView;

import java.util.List;

public class SimilarMusicianAdapter extends BaseAdapter {

    /**
     * Used both by the image loader calls and to start the musician screen.
     */
    private Context context;

    private LayoutInflater inflater;

    /**
     * Must be non-null, because getCount calls size() on it directly.
     */
    private List<SimilarMusicianVO> musicians;

    /**
     * One loader is shared by every row.
     */
    private AsyncImageLoader imageLoader;

    public SimilarMusicianAdapter(Context con,List<SimilarMusicianVO> musicians){
        this.context = con;
        this.inflater = LayoutInflater.from(con);
        this.musicians = musicians;
        imageLoader = new AsyncImageLoader(con);
    }

    @Override
    public int getCount() {
        return musicians.size();
    }

    @Override
    public Object getItem(int position) {
        return musicians.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * position is final so the click listener can capture it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.item_musicer_crew,null);
        SimilarMusicianHolder holder = new SimilarMusicianHolder(convertView);
        convertView.setTag(holder);
        // A position past the end returns a blank row with no listener attached.
        if (musicians.size()>position){
            final SimilarMusicianVO vo = musicians.get(position);
            holder.getNameView().setText(vo.getName());

            // Only null goes straight to the placeholder. An empty string is still passed to the
            // loader.
            if (vo.getHeadImage()!=null){
                imageLoader.showImageAsync(context,holder.getHeadView(),vo.getHeadImage(),R.drawable.icon_jalsarex_radio_no_img);
            }else{
                holder.getHeadView().setImageResource(R.drawable.icon_jalsarex_radio_no_img);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NewMusicianActivity.class);
                    // The list is read again by position at tap time instead of using vo. The id
                    // sent is whichever entry sits at that position when the row is tapped.
                    intent.putExtra("musicianId",musicians.get(position).getId()+"");
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    private final class SimilarMusicianHolder{

        private View rootView;

        private MyImageView headView;

        private TextView nameView;

        /**
         * Private, but still reachable because the outer adapter creates it.
         */
        private SimilarMusicianHolder(View rootView){
            this.rootView = rootView;
        }

        private MyImageView getHeadView(){
            if (headView == null)
                headView = (MyImageView)rootView.findViewById(R.id.singer_head);
            return headView;
        }

        private TextView getNameView(){
            if (nameView == null)
                nameView = (TextView)rootView.findViewById(R.id.singer_name);
            return nameView;
        }


    }
}

/*
 * Lists RecommendMusician entries with a head image, a name and up to two labels joined by "/".
 * Each getView inflates a new row and creates a new AsyncImageLoader from the parent's context.
 * The rows have no click handling.
 */
package com.jalsarex.music.adapter2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.MusLabelDO;
import com.jalsarex.music.entity.RecommendMusician;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.MyImageView;

import java.util.List;

public class HotMusicianAdapter extends BaseAdapter {

    /**
     * Must be non-null, because getCount calls size() on it directly.
     */
    private List<RecommendMusician> musicians;

    /**
     * Replaced on every getView call, so it only holds the loader for the most recent row.
     */
    private AsyncImageLoader imageLoader;

    public HotMusicianAdapter(List<RecommendMusician> musicians){
        this.musicians = musicians;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent's context is used, so the adapter never needs to store a Context of its own.
        convertView = View.inflate(parent.getContext(), R.layout.item_hot_musician,null);
        HotMusicianHolder holder = new HotMusicianHolder(convertView);
        convertView.setTag(holder);
        imageLoader = new AsyncImageLoader(parent.getContext());
        final RecommendMusician musician = musicians.get(position);
        // The name is set only when Utils.isEmpty reports text. Otherwise the fresh row keeps the
        // text from its layout.
        if (!Utils.isEmpty(musician.getMusicianName())){
            holder.getNameView().setText(musician.getMusicianName().toString());
        }
        // When the head image is reported empty, the placeholder is set directly and the loader is
        // not used.
        if (Utils.isEmpty(musician.getHeadImg())){
            holder.getHeadView().setImageResource(R.drawable.icon_reh_room_no_img);
        }else{
            imageLoader.showImageAsync(parent.getContext(),holder.getHeadView(),musician.getHeadImg(),R.drawable.icon_reh_room_no_img);
        }

        // Labels [Rock, Jazz, Folk] give "Rock/Jazz", and [Rock] gives "Rock". A null or empty
        // list leaves the label view untouched. Labels after the second are ignored.
        if (musician.getLabelDOS()!=null&&musician.getLabelDOS().size()>0){
            String labelText = musician.getLabelDOS().get(0).getLabelName();
            if (musician.getLabelDOS().size()>=2){
                labelText = musician.getLabelDOS().get(0).getLabelName()+"/"+musician.getLabelDOS().get(1).getLabelName();
            }
            holder.getLabelView().setText(labelText);
        }
        return convertView;
    }

    /**
     * Caches the three views of one freshly inflated row.
     */
    private final  class HotMusicianHolder{

        private View rootView;

        private MyImageView headView;

        private TextView nameView;

        private TextView labelView;

        public HotMusicianHolder(View rootView){
            this.rootView = rootView;
        }

        private MyImageView getHeadView(){
            if (headView == null)
                headView = (MyImageView)rootView.findViewById(R.id.musician_head);
            return headView;
        }

        private TextView getNameView(){
            if (nameView == null)
                nameView = (TextView)rootView.findViewById(R.id.musician_name);
            return nameView;
        }

        private TextView getLabelView(){
            if (labelView == null)
                labelView = (TextView)rootView.findViewById(R.id.musician_label);
            return labelView;
        }

    }
}

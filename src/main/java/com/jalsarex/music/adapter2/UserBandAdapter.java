/*
 * Lists UserTitle entries as cards showing "<name>的主页" ("<name>'s homepage"), a background image
 * and a remark. The remark gets a "管理员/" prefix when the member type is 2. Rows are inflated fresh
 * on every call, and one image loader is shared by all of them.
 */
package com.jalsarex.music.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.UserTitle;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.MyImageView;

import java.util.List;

//用户独立乐队适配器
public class UserBandAdapter extends BaseAdapter {

    /**
     * Must be non-null, because getCount calls size() on it directly.
     */
    private List<UserTitle> titles;

    private LayoutInflater inflater;

    /**
     * Created once in the constructor and reused for every row.
     */
    private AsyncImageLoader imageLoader;

    public UserBandAdapter(Context con,List<UserTitle> titles){
        this.inflater = LayoutInflater.from(con);
        this.titles = titles;
        imageLoader = new AsyncImageLoader(con);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call, so the holder's cache lasts only for this bind.
        convertView = inflater.inflate(R.layout.item_my_band,null);
        UserBandHolder holder = new UserBandHolder(convertView);
        convertView.setTag(holder);
        final UserTitle title = titles.get(position);
        // A name of "X" shows "X的主页". A null name is concatenated as "null的主页".
        holder.getNameView().setText(title.getName()+"的主页");
        // An empty background image shows the placeholder directly. Otherwise the loader fetches
        // it with the same placeholder as fallback.
        if (!Utils.isEmpty(title.getBackImg())){
            imageLoader.showImageAsync(holder.getBackView(),title.getBackImg(),R.drawable.icon_jalsarex_radio_no_img);
        }else{
            holder.getBackView().setImageResource(R.drawable.icon_jalsarex_radio_no_img);
        }
        // A remark of "Guitar" with type 2 shows "管理员/Guitar". Any other type shows "Guitar"
        // alone.
        if (title.getMenberType() == 2)//管理员
            holder.getRemarkView().setText("管理员"+"/"+title.getUserRemark());
        else
            holder.getRemarkView().setText(title.getUserRemark());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return convertView;
    }

    /**
     * Looks up the card's three views lazily, once each.
     */
    private final  class UserBandHolder{

        private View rootView;

        private TextView nameView;

        private TextView remarkView;

        private MyImageView backView;

        public UserBandHolder(View rootView){
            this.rootView = rootView;
        }

        private MyImageView getBackView(){
            if (backView == null)
                backView = (MyImageView)rootView.findViewById(R.id.item_my_band_back);
            return backView;
        }

        private TextView getNameView(){
            if (nameView == null)
                nameView = (TextView)rootView.findViewById(R.id.item_my_band_name);
            return nameView;
        }

        private TextView getRemarkView(){
            if (remarkView == null)
                remarkView = (TextView)rootView.findViewById(R.id.item_my_band_remark);
            return remarkView;
        }

    }
}

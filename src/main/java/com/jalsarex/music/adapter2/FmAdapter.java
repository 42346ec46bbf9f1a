/*
 * Renders MusFmDos styles as tiles. Each tile has a name, a background chosen by position, up to
 * three album covers and a play button. Tapping the tile opens FmMusicActivity for that style.
 * Tapping play asks the owning NewMainFragment to play the style, marks it as the playing entry
 * and redraws the list. The play flag stored on each MusFmDos is the shared state: getView reads
 * it to choose the margins and the button icon, and the play listener writes it before calling
 * notifyDataSetChanged. Rows are inflated fresh on every call.
 */
package com.jalsarex.music.adapter2;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.acitivtynew.FmMusicActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.MusFmDos;
import com.jalsarex.music.fragment.newfragment.NewMainFragment;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.MyImageView;

import java.util.List;

public class FmAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private AsyncImageLoader imageLoader;

    /**
     * The caller's list, kept by reference. The play listener changes the play flags of its
     * elements in place.
     */
    private List<MusFmDos> fmList;

    /**
     * Supplies the Activity for the inflater, the image loader and the intents. The fragment must
     * be attached when the adapter is constructed, because getActivity() is used right away.
     */
    private NewMainFragment fragment;

    public FmAdapter(NewMainFragment context,List<MusFmDos> fmList){
        this.fragment= context;
        inflater = LayoutInflater.from(context.getActivity());
        this.fmList = fmList;
        // One loader serves every row for the life of the adapter.
        imageLoader = new AsyncImageLoader(context.getActivity());
    }

    @Override
    public int getCount() {
        return fmList.size();
    }

    @Override
    public Object getItem(int position) {
        return fmList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is built on every call. After notifyDataSetChanged, each visible row is
        // rebuilt and its listeners are bound again.
        convertView = inflater.inflate(R.layout.item_fm_layout,null);
        FmHolder holder = new FmHolder(convertView);
        convertView.setTag(holder);
        final MusFmDos fm = fmList.get(position);

        //设置名字
        holder.getNameView().setText(fm.getStyleName());

        //设置背景,根据postion  来设置
        if (position==0) {
            // Position 0 is handled on its own, because 0 % 4 == 0 would otherwise select
            // bg_fm_list_4.
            holder.getItemLayout().setBackgroundResource(R.drawable.bg_fm_list_0);
        }else {
            // The order of the tests decides the background. Positions 4, 8 and 12 get bg_4.
            // Positions 3, 6 and 9 get bg_3, because 6 matches %3 before %2. Position 2 gets bg_2
            // and position 1 gets bg_1. Positions such as 5, 7 and 11 match no branch, so the code
            // sets no background for them.
            if (position%4==0) {
                holder.getItemLayout().setBackgroundResource(R.drawable.bg_fm_list_4);
            }else if (position%3==0) {
                //3
                holder.getItemLayout().setBackgroundResource(R.drawable.bg_fm_list_3);
            }else if (position%2==0) {
                //2
                holder.getItemLayout().setBackgroundResource(R.drawable.bg_fm_list_2);
            }else if (position==1) {//1
                holder.getItemLayout().setBackgroundResource(R.drawable.bg_fm_list_1);
            }
        }

        //设置背景图片
        if (fm.getAlbumImages()!=null){
            //设置第一张图片

            if (fm.getAlbumImages().size()>0&& fm.getAlbumImages().get(0)!=null) {
                // Reached only when the album list exists and its first entry is non-null. When
                // getAlbumImages() returns null, none of the three covers is set here.
                imageLoader.showImageAsync(fragment.getActivity(), holder.getCoverView0(), fm.getAlbumImages().get(0),R.drawable.icon_stub);
            }else {
                holder.getCoverView0().setImageResource(R.drawable.icon_stub);
            }

            //设置第二张图片

            if (fm.getAlbumImages().size()>1&& fm.getAlbumImages().get(1)!=null) {
                // Second cover. With only one image, size() > 1 fails and the stub is shown
                // instead.
                imageLoader.showImageAsync(fragment.getActivity(), holder.getCoverView1(), fm.getAlbumImages().get(1),R.drawable.icon_stub);
            }else {
                holder.getCoverView1().setImageResource(R.drawable.icon_stub);
            }

            //设置第三张图片

            if (fm.getAlbumImages().size()>2&& fm.getAlbumImages().get(2)!=null) {
                // Third cover. Entries after index 2 are never shown.
                imageLoader.showImageAsync(fragment.getActivity(), holder.getCoverView2(), fm.getAlbumImages().get(2),R.drawable.icon_stub);
            }else {
                holder.getCoverView2().setImageResource(R.drawable.icon_stub);
            }
        }

        //设置点击事件

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(fragment.getActivity(), FmMusicActivity.class);

                // Passes the style name and the style id; the id is converted to a String by
                // appending "".
                intent.putExtra("FmStyle", fm.getStyleName());

                intent.putExtra("FmStyleId", fm.getStyleId() + "");

                // The fragment's activity is looked up when the tap happens, not when the row was
                // bound.
                fragment.getActivity().startActivity(intent);
            }
        });

        //播放按钮图片和布局变化执行与否
        RelativeLayout.LayoutParams params;
        // -1 is MATCH_PARENT. Margins of 14 px instead of 34 px make the playing tile 40 px larger
        // in each dimension, 20 px per side, and it shows the pause icon.
        if (fm.isPlay()) {//放大
            params= new RelativeLayout.LayoutParams(-1,-1);
            params.setMargins(14, 14, 14, 14);
            holder.getItemLayout().setLayoutParams(params);
            holder.getPlayButton().setImageResource(R.drawable.icon_fm_play_btn_pause);
        }else {
            params= new RelativeLayout.LayoutParams(-1,-1);
            params.setMargins(34, 34, 34, 34);
            holder.getItemLayout().setLayoutParams(params);
            holder.getPlayButton().setImageResource(R.drawable.icon_fm_play_btn);
        }

        //播放按钮添加监听事件
        holder.getPlayButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the fragment to play this style, passing 1 as the second argument.
                fragment.playFm(fm.getStyleId(),1);

                // Marks this entry as playing and clears the flag on every entry with a different
                // style id. Entries that share this style id keep their current flag.
                fm.setPlay(true);
                for (int i=0;i<fmList.size();i++){
                    if (fm.getStyleId()!=fmList.get(i).getStyleId()){
                        fmList.get(i).setPlay(false);
                    }
                }
                //刷新列表
                refreshList();
            }
        });

        return convertView;
    }

    /**
     * 刷新列表
     * 更新item
     */
    private void refreshList(){
        // Makes the list call getView again, so every row redraws its margins and play icon from
        // the updated flags.
        this.notifyDataSetChanged();
    }

    /**
     * Lazily looks up the tile's views within the one row it was created for.
     */
    private final  class FmHolder{

        private View rootView;

        private MyImageView coverView0 ,coverView1,coverView2;//封面

        private ImageButton playButton;//播放按钮

        private TextView nameView; //音乐名字

        private RelativeLayout itemLayout;//item 的布局

        public FmHolder (View rootView){
            this.rootView = rootView;
        }

        /**
         * Each getter finds its view on first use and returns the cached reference afterwards.
         */
        private RelativeLayout getItemLayout(){
            if (itemLayout == null)
                itemLayout = (RelativeLayout)rootView.findViewById(R.id.item_fm_layout);
            return itemLayout;
        }
        private TextView getNameView(){
            if (nameView == nameView)
                nameView = (TextView)rootView.findViewById(R.id.fm_name);
            return nameView;
        }
        private ImageButton getPlayButton(){
            if (playButton == null)
                playButton = (ImageButton)rootView.findViewById(R.id.ibtn_fm_music);
            return playButton;
        }
        private MyImageView getCoverView0(){
            if (coverView0 == null)
                coverView0 = (MyImageView)rootView.findViewById(R.id.radio_img_0);
            return coverView0;
        }
        private MyImageView getCoverView1(){
            if (coverView1 == null)
                coverView1 = (MyImageView)rootView.findViewById(R.id.radio_img_1);
            return coverView1;
        }
        private MyImageView getCoverView2(){
            if (coverView2 == null)
                coverView2 = (MyImageView)rootView.findViewById(R.id.radio_img_2);
            return coverView2;
        }

    }

}

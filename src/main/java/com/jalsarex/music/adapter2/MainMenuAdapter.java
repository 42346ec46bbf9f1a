/*
 * Binds three parallel arrays (names, introductions and icon resource ids) into a fixed four-entry
 * menu. Entry i reads index i of every array. Recycled rows are reused through a holder stored in
 * the view tag.
 */
package com.jalsarex.music.adapter2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.widget.RoundedImageView;

//主页菜单栏适配器
public class MainMenuAdapter extends BaseAdapter {


    /**
     * Index i in each of the three arrays describes the same menu entry.
     */
    private String[] menuNames;

    private String[] menuIntros;

    private int[] menuIcons;

    /**
     * Each array must have at least four elements, because getCount is fixed at 4. A shorter array
     * throws ArrayIndexOutOfBoundsException in getView.
     */
    public MainMenuAdapter(String[] menuNames, String[] menuIntros,int[] menuIcons){
        this.menuNames = menuNames;
        this.menuIntros = menuIntros;
        this.menuIcons=menuIcons;
    }

    @Override
    public int getCount() {
        // The count is fixed whatever the array lengths are, so elements past index 3 are never
        // shown.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        // The item is the menu name string at that index.
        return menuNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MainMenuHolder holder;
        if (convertView == null){
            convertView = View.inflate(parent.getContext(), R.layout.item_main_menu_layout,null);
            holder = new MainMenuHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (MainMenuHolder)convertView.getTag();
        }
        // A null name or introduction element throws NullPointerException at toString().
        holder.getNameView().setText(menuNames[position].toString());
        holder.getIntroView().setText(menuIntros[position].toString());
        // The icon values are drawable resource ids.
        holder.getIconView().setImageResource(menuIcons[position]);
        return convertView;
    }

    /**
     * The holder is stored in the tag, so each recycled row looks its views up only once.
     */
    private final class MainMenuHolder{

        private View rootView;

        private TextView nameView;

        private TextView introView;

        private RoundedImageView iconView;

        public MainMenuHolder(View rootView){
            this.rootView = rootView;
        }

        private TextView getNameView(){
            if (nameView == null){
                nameView = (TextView)rootView.findViewById(R.id.tv_menu_name);
            }
            return nameView;
        }

        private TextView getIntroView(){
            if (introView == null){
                introView = (TextView)rootView.findViewById(R.id.tv_menu_introduction);
            }
            return introView;
        }

        private RoundedImageView getIconView (){
            if (iconView == null)
                iconView = (RoundedImageView)rootView.findViewById(R.id.menu_img);
            return iconView;
        }

    }

}

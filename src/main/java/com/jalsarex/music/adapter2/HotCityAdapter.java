/*
 * Shows the hot cities as buttons for NewLocationCitiesActivity and tracks which one the user has
 * picked. Rows are recycled through a view holder kept in the row's tag. getView paints each
 * button's background from selectedCity. A tap moves selectedCity to the tapped city and resets
 * the background of every other attached row.
 */
package com.jalsarex.music.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.jalsarex.music.acitivtynew.NewLocationCitiesActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;

import java.util.List;

/**
 * 热门城市列表
 */
public class HotCityAdapter extends BaseAdapter {

    private NewLocationCitiesActivity activity;
    private LayoutInflater inflater;
    private JalsarexApplication app;
    private List<String> cities;
    private String selectedCity;

    public HotCityAdapter(NewLocationCitiesActivity activity, List<String> cities,String selectedCity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.cities = cities;
        this.selectedCity = selectedCity; // 已经选择的城市
        app = (JalsarexApplication) activity.getApplicationContext();
    }

    @Override
    public int getCount() {
        return this.cities.size();
    }

    @Override
    public Object getItem(int position) {
        return this.cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        HotCityViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_hot_cities, null);
            holder = new HotCityViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HotCityViewHolder) convertView.getTag();
        }

        // 初始化选择的城市
        if (selectedCity.equals(cities.get(position))){
            // When this row matches selectedCity but selectedCity also equals the application's
            // locationCity, no background is set here. The row then keeps the background it
            // already had from its layout or from a recycled view. selectedCity must be non-null,
            // or equals throws.
            if (!selectedCity.equals(app.locationCity)){
                holder.getCityButton().setBackgroundResource(R.drawable.bg_selected_btn);
            }
        }else {
            // Non-matching rows are reset explicitly, because convertView may still carry a
            // selected background from another city.
            holder.getCityButton().setBackgroundResource(R.drawable.bg_select_nothing_btn);
        }

        holder.getCityButton().setText(cities.get(position));
        final HotCityViewHolder selected = holder;
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 先设置选中的城市
                selected.getCityButton().setBackgroundResource(R.drawable.bg_selected_btn);
                // The field is updated so that later getView calls, including those after
                // scrolling, paint this city as selected.
                selectedCity = cities.get(position);
                // 将已经选中的按钮重置
                for (int i = 0; i < parent.getChildCount(); i++){
                    // Compares each child with the clicked row v, which is the convertView the
                    // listener was set on. Every attached child must hold a HotCityViewHolder tag
                    // for the cast below to succeed.
                    if (parent.getChildAt(i) != v){
                        ((HotCityViewHolder)parent.getChildAt(i).getTag()).getCityButton().setBackgroundResource(R.drawable.bg_select_nothing_btn);
                    }
                }
            }
        });
        return convertView;
    }

    private final class HotCityViewHolder{
        private View rootView;
        private Button cityButton;          //城市选择按钮

        public HotCityViewHolder(View rootView) {
            this.rootView = rootView;
        }

        /**
         * Looks the button up once and caches it, so repeated binds of a recycled row skip
         * findViewById.
         */
        private Button getCityButton() {
            if (cityButton == null) {
                cityButton = (Button) rootView.findViewById(R.id.hot_city);
            }
            return cityButton;
        }

    }

}

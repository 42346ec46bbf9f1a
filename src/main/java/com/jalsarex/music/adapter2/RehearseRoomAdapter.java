/*
 * Lists rehearsal rooms with name, feature text, first image, price and city, and opens the room
 * detail screen when a row is tapped. Rows are recycled through a ViewHolder stored in the tag,
 * whose getters find each child view once. Prices are stored in hundredths and shown in yuan with
 * two decimals, either as one price or as a low/high pair.
 */
package com.jalsarex.music.adapter2;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehearseRoomDetailActivity;
import com.jalsarex.music.entity.RehearsalRoom;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.MyImageView;

import java.text.DecimalFormat;
import java.util.List;

public class RehearseRoomAdapter extends BaseAdapter {
    private List<RehearsalRoom> rooms;
    private AsyncImageLoader imageLoader;
    /**
     * Always prints two decimals, so 15 prints as 15.00.
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");

    public RehearseRoomAdapter(List<RehearsalRoom> rooms) {
        this.rooms = rooms;

    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public Object getItem(int i) {
        return rooms.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, final ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(parent.getContext(), R.layout.item_recommend_reh_room, null);

            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A new loader is made on every bind with the parent's context.
        imageLoader = new AsyncImageLoader(parent.getContext());

        final RehearsalRoom room = rooms.get(position);
        // 赋值
        holder.getName().setText(room.getRoomName());
        // The feature is shown through toString, so it must be non-null.
        holder.getDetail().setText(room.getFeature().toString());

        // 显示图片
        if (room.getImageDOS() != null && room.getImageDOS().size() > 0) {
            imageLoader.showImageAsync(parent.getContext(), holder.getPic(), room.getImageDOS().get(0).getImgUrl25(), R.drawable.icon_reh_room_no_img);
        } else {
            holder.getPic().setImageResource(R.drawable.icon_reh_room_no_img);
        }

        float priceDe = room.getLowPrice();
        float priceVa = room.getHighPrice();
        // Prices are in hundredths: low 5000 and high 8000 give ¥50.00/80.00, while 6000 for both
        // gives just ¥60.00. The division is done in float, so 1999 gives 19.99.
        if (priceDe == priceVa) {
            holder.getPrice().setText("¥" + priceFormat.format(priceDe / 100));
        } else {
            holder.getPrice().setText("¥" + priceFormat.format(priceDe / 100) + "/" + priceFormat.format(priceVa / 100));
        }

        //  监听
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 进入房间详情
                Intent intent = new Intent(parent.getContext(), RehearseRoomDetailActivity.class);
                // The room id is sent as a string extra under superId, the same key the order
                // adapter uses to open this screen.
                intent.putExtra("superId", room.getId() + "");
                parent.getContext().startActivity(intent);
            }
        });
        String roomCity = "";
        // For these four municipalities the province name is shown in place of a city, so 北京市
        // becomes 北京. Otherwise the city is shown with every 市 removed, and an empty city leaves
        // the text blank. getProvince must be non-null.
        if (room.getProvince().equals("北京市") || room.getProvince().equals("天津市") || room.getProvince().equals("重庆市") || room.getProvince().equals("上海市")) {
            roomCity = room.getProvince().replace("市", "");
        } else if (!Utils.isEmpty(room.getCity())) {
            roomCity = room.getCity().replace("市", "");
        }
        holder.getCities().setText(roomCity + "");
        return view;
    }

    private final class ViewHolder {
        private View root;
        private MyImageView pic;
        private TextView name, detail, price, cities;

        public ViewHolder(View view) {
            root = view;
        }

        private TextView getName() {
            if (name == null) {
                name = (TextView) root.findViewById(R.id.item_reh_room_name);
            }
            return name;
        }

        private MyImageView getPic() {
            if (pic == null) {
                pic = (MyImageView) root.findViewById(R.id.reh_room_img);
            }
            return pic;
        }

        private TextView getDetail() {
            if (detail == null) {
                detail = (TextView) root.findViewById(R.id.item_reh_room_detail);
            }
            return detail;
        }

        private TextView getPrice() {
            if (price == null) {
                price = (TextView) root.findViewById(R.id.item_reh_money);
            }
            return price;
        }

        private TextView getCities() {
            if (cities == null) {
                cities = (TextView) root.findViewById(R.id.item_reh_cities);
            }
            return cities;
        }
    }
}

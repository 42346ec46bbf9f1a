/*
 * Shows the usage history of a times card, one row per Orderfrom, with room name and card count,
 * creation time and amount. Rows are recycled through a holder kept in the row's tag, and its
 * getters look up and cache each view on first use. Each bind rewrites every text, colour and
 * visibility the holder exposes, so a recycled row carries nothing over from a previous order.
 */
package com.jalsarex.music.adapter2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.Orderfrom;
import com.jalsarex.music.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 包时卡使用记录
 */
public class UsedCardAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    private List<Orderfrom> orders;
    /**
     * There is one formatter per adapter, and it always prints two decimals. It is used only from
     * getView, which runs on the UI thread.
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    public UsedCardAdapter(Context context, List<Orderfrom> orders) {
        this.context = context;
        this.orders = orders;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int i) {
        return orders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        UsedCardViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_reh_card_usedetail, null);
            holder = new UsedCardViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (UsedCardViewHolder) view.getTag();
        }
        final Orderfrom order = orders.get(position);
        // The label is the room name, a space, the card count and a fixed suffix. For example,
        // room "A" with timesCard 10 gives "A 10" followed by the suffix.
        holder.getUserName().setText(order.getRoomName()+" "+order.getTimesCard()+"次卡");
        holder.getTimeText().setText(Utils.dateFormat(order.getCreateTime()).toString());
        float price = order.getAmount();
        // The amount is divided by 100 before formatting, so a stored 1250 shows as ¥12.50 and a
        // stored 5 shows as ¥0.05.
        holder.getUsageText().setText("¥"+priceFormat.format(price/100f));
        holder.getUsageText().setTextColor(Color.parseColor("#F94D4D"));
        // Both visibilities are set on every bind, so a recycled row always shows the card icon.
        // It also hides the more image while still keeping that image's space.
        holder.getTimesCardImg().setVisibility(View.VISIBLE);
        holder.getShowMoreImg().setVisibility(View.INVISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        return view;
    }

    private final class UsedCardViewHolder{
        private View rootView;
        private ImageView showMoreImg;
        private ImageView timesCardImg;
        private TextView userName;
        private TextView timeText;              //使用时间
        private TextView usageText;             //消费金额

        public UsedCardViewHolder(View rootView) {
            this.rootView = rootView;
        }

        /**
         * Each getter caches its view, so binds of a recycled row skip findViewById.
         */
        private ImageView getTimesCardImg() {
            if (timesCardImg == null){
                timesCardImg = (ImageView) rootView.findViewById(R.id.times_card_img);
            }
            return timesCardImg;
        }

        private ImageView getShowMoreImg() {
            if (showMoreImg == null){
                showMoreImg = (ImageView) rootView.findViewById(R.id.show_more_img);
            }
            return showMoreImg;
        }

        private TextView getUserName() {
            if (userName == null){
                userName = (TextView) rootView.findViewById(R.id.user_name);
            }
            return userName;
        }

        private TextView getTimeText() {
            if (timeText == null){
                timeText = (TextView) rootView.findViewById(R.id.time_text);
            }
            return timeText;
        }

        private TextView getUsageText() {
            if (usageText == null){
                usageText = (TextView) rootView.findViewById(R.id.reh_usage_text);
            }
            return usageText;
        }

    }
}

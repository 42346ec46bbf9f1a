/*
 * Lists sound-quality options and lets the user pick one, keeping the pick only in
 * selectedPosition. Tapping a row stores its position and calls notifyDataSetChanged, which makes
 * the list call getView again for visible rows, so each row works out its marker from
 * selectedPosition. The description lines are fixed by position: one for the first row, one for
 * the second, and one shared text for every later row.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsarex.music.activity.R;

import java.util.List;

/**
 * @describe 音质选择数据适配器
 */
public class ToneQualityAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    public List<String> tones;
    /**
     * Starts at -1, which matches no position, so every marker stays invisible until the first
     * tap.
     */
    private int selectedPosition = -1;

    public ToneQualityAdapter(Context context, List<String> tones) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.tones = tones;
    }

    @Override
    public int getCount() {
        return tones.size();
    }

    @Override
    public Object getItem(int i) {
        return tones.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        View itemView = inflater.inflate(R.layout.item_tone_quality, null);

        final ToneQualityViewHolder holder = new ToneQualityViewHolder(itemView);
        itemView.setTag(holder);

        holder.getTypeView().setText(tones.get(i).toString());

        // The description depends only on the position: row 0 explains Wi-Fi using lossless and
        // mobile data using standard, row 1 warns to choose carefully on mobile data, and row 2
        // and beyond say compressed quality is played.
        if (i == 0) {
            holder.getDetailsView().setText("WIFI使用“无损”模式，流量使用“标准”模式");
        } else if (i == 1) {
            holder.getDetailsView().setText("使用流量请谨慎选择");
        } else {
            holder.getDetailsView().setText("播放压缩音质");

        }


        // Tag "1" and a visible marker go only to the selected row, so after tapping row 2 only
        // row 2 shows it; INVISIBLE keeps the marker's space so rows line up.
        holder.getPitchView().setTag(i == selectedPosition ? "1" : "0");
        holder.getPitchView().setVisibility(i == selectedPosition ? View.VISIBLE : View.INVISIBLE);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is stored before the notify call so the redraw it triggers already
                // sees the new choice.
                selectedPosition = i;
                notifyDataSetChanged();
            }
        });


        return itemView;

    }

    /**
     * For callers outside the adapter to redraw rows after changing the tones list, which is
     * public.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }

    public class ToneQualityViewHolder {
        public View itemView;
        private TextView typeView;
        private TextView detailsView;
        private ImageView pitchView;

        public ToneQualityViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public TextView getTypeView() {
            if (typeView == null) {
                typeView = (TextView) this.itemView.findViewById(R.id.tone_quality_type);
            }
            return typeView;
        }

        public TextView getDetailsView() {
            if (detailsView == null) {
                detailsView = (TextView)this.itemView.findViewById(R.id.tone_quality_details);
            }
            return detailsView;
        }

        public ImageView getPitchView() {
            if (pitchView == null) {
                pitchView = (ImageView) this.itemView.findViewById(R.id.tone_quality_picth);
            }
            return pitchView;
        }
    }
}

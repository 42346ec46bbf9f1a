/*
 * Feeds a list of time-choice strings to a list view, one row per string, and marks the row whose
 * position equals the timer type held by the application object with a visible check image. Each
 * getView call inflates a new row and wraps it in a holder that looks up its child views lazily,
 * so no row state survives between calls; the only shared state is the timer type read from the
 * application.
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
import com.jalsarex.music.application.JalsarexApplication;

import java.util.List;

/**
 * @describe 定时关闭数据适配器
 */
public class AlarmTimeAdapter extends BaseAdapter {
    private Context context;
    private List<String> alarmTimes;
    private LayoutInflater inflater;
    private JalsarexApplication app;

    public AlarmTimeAdapter(Context context, List<String> alarmTimes) {
        this.context = context;
        this.alarmTimes = alarmTimes;
        // The cast requires the application context to be this app's own Application subclass, and
        // the timer type is read from it on every getView, so a change shows only after the list
        // redraws.
        app = (JalsarexApplication) this.context.getApplicationContext();
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return alarmTimes.size();
    }

    @Override
    public Object getItem(int i) {
        return alarmTimes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        View itemView = inflater.inflate(R.layout.item_alarm_time, null);
        AlarmTimeViewHolder holder = new AlarmTimeViewHolder(itemView);
        itemView.setTag(holder);

        holder.getTimeView().setText(alarmTimes.get(i));

        // The timer type is compared with the row position, so it acts as an index into
        // alarmTimes: with timer type 2 only the third row shows its check, and a value outside 0
        // to size-1 leaves every check hidden.
        if (i == app.getTimerType()) {
            holder.getCheckView().setVisibility(View.VISIBLE);
        } else {
            holder.getCheckView().setVisibility(View.GONE);
        }

        return itemView;
    }

    /**
     * Holds one row's views, each found by findViewById on first use and cached after that.
     */
    public final class AlarmTimeViewHolder {
        public TextView timeView;
        public ImageView checkView;
        public View itemView;

        public AlarmTimeViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public TextView getTimeView() {
            if (timeView == null) {
                timeView = (TextView) itemView.findViewById(R.id.alarm_time_txt);
            }
            return timeView;
        }

        public ImageView getCheckView() {
            if (checkView == null) {
                checkView = (ImageView) itemView.findViewById(R.id.alarm_check);
            }
            return checkView;
        }
    }
}

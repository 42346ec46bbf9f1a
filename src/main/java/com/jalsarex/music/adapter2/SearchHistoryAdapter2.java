/*
 * Shows saved search strings as swipeable rows. Each row wraps the history item layout in a
 * SwipeView whose left text deletes that entry. The adapter remembers the last row whose slide
 * reported status 2, and closes that row when a different row slides. Deletion goes through the
 * application object first, and only on success removes the entry from the local list and
 * refreshes.
 */
package com.jalsarex.music.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.data.TSearchHistory;
import com.jalsarex.music.ui.swipe.OnSlideListener;
import com.jalsarex.music.ui.swipe.SwipeListView;
import com.jalsarex.music.ui.swipe.SwipeView;

import java.util.List;

public class SearchHistoryAdapter2 extends BaseAdapter {

    private Context context;
    private List<TSearchHistory> histories;
    private JalsarexApplication app;
    /**
     * Holds the row most recently reported with slide status 2. It is shared by all rows, so a
     * slide on any other row can close it.
     */
    private SwipeView swipeView;
    private LayoutInflater inflater;

    public SearchHistoryAdapter2(Context context, List<TSearchHistory> histories) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        app = (JalsarexApplication) this.context.getApplicationContext();
        this.histories = histories;
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int i) {
        return getHistory(i);
    }

    public TSearchHistory getHistory(int i) {
        return histories.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        SwipeView view = (SwipeView) convertView;
        SearchHistoryViewHolder holder;
        // Only a brand-new SwipeView gets the item layout, holder and slide listener. A recycled
        // one keeps them, and its holder comes back from the tag.
        if(view == null){
            View itemView = inflater.inflate(R.layout.item_music_history, null);
            view = new SwipeView(context);
            view.setContentItemView(itemView);
            holder = new SearchHistoryViewHolder(view);
            view.setOnSlideListener(new OnSlideListener(){
                @Override
                public void onSlide(View view, int status) {
                    // Here view is the listener's parameter, the row that slid, which shadows the
                    // outer local of the same name.
                    if(swipeView != null && swipeView != view) {
                        swipeView.close();
                    }
                    if(status == 2){
                        swipeView = (SwipeView) view;
                    }
                }
            });
            view.setTag(holder);
        }else{
            holder = (SearchHistoryViewHolder) view.getTag();
        }

        // Any row left open in SwipeListView's static openedView is closed on every bind.
        if (SwipeListView.openedView != null){
            SwipeListView.openedView.close();
        }
        final TSearchHistory searchHistory = getHistory(position);
        if (searchHistory != null) {
            // The delete button is hidden on every bind, and deletion is offered only through the
            // left text.
            holder.deleteButton.setVisibility(View.GONE);
            holder.name.setText(searchHistory.getSearchstr());
            holder.leftText.setText("删除记录");
            holder.leftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position captured here is the one from bind time. The local list changes
                    // only when deleteSearchHistory returns true. remove(int) then drops that
                    // index, and notifyDataSetChanged makes the list rebind the visible rows,
                    // which gives each listener its new position.
                    boolean isGetIt = app.deleteSearchHistory(position);
                    if (isGetIt) {
                        histories.remove(position);
                        notifyDataSetChanged();
                    }
                }
            });

        }
        return view;
    }
    static class SearchHistoryViewHolder {
        public ImageView icon;
        public TextView name;
        public ImageButton deleteButton;
        private TextView leftText;
        private TextView rightText;

        SearchHistoryViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.ic_is_playing);
            name = (TextView) view.findViewById(R.id.music_name);
            deleteButton = (ImageButton) view.findViewById(R.id.delete_btn);
            leftText = (TextView) view.findViewById(R.id.tv_left);
            rightText = (TextView) view.findViewById(R.id.tv_right);
        }
    }
}

/*
 * Shows search history entries in swipeable rows, capped by maxCount once there are more than
 * three. Each row is wrapped in a SwipeView whose slide listener closes the previously opened row,
 * so only one stays open. The revealed left action deletes the entry through the application,
 * reloads the activity's history, removes the row locally, and recomputes the visible limit and
 * list height. refreshHistory then toggles the clear layout and tells the activity when nothing
 * remains.
 */
package com.jalsarex.music.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.acitivtynew.MainSearchActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.data.TSearchHistory;
import com.jalsarex.music.ui.swipe.OnSlideListener;
import com.jalsarex.music.ui.swipe.SwipeListView;
import com.jalsarex.music.ui.swipe.SwipeView;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {
    /**
     * Visible row limit used by getCount; set by setMaxCount and lowered on deletion.
     */
    private int maxCount = 3;
	private MainSearchActivity activity;
	private LayoutInflater inflater;
	private List<TSearchHistory> historyList;
    private ListView listView;
	private JalsarexApplication app;
    private RelativeLayout clearLayout;

    /**
     * Row most recently slid to status 2. It is shared across all rows so the listener can close
     * it when another row slides.
     */
    private SwipeView openedItem;

    public SearchHistoryAdapter(MainSearchActivity activity, List<TSearchHistory> list,ListView listView,RelativeLayout clearLayout) {
        this.activity = activity;
		inflater = LayoutInflater.from(this.activity);

		this.app = (JalsarexApplication) this.activity.getApplicationContext();
        historyList = list;
        this.listView = listView;
        this.clearLayout = clearLayout;
    }

    @Override
    public int getCount() {
        // More than 3 entries shows maxCount rows; otherwise all of them.
        return historyList.size()>3?maxCount:historyList.size();
    }

    @Override
    public Object getItem(int position) {
        return getHistory(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		SearchHistoryHolder holder;
        SwipeView swipeView;
		if (convertView == null) {
            View contentView = inflater.inflate(
                    R.layout.item_music_history, null);
            swipeView = new SwipeView(activity);
            swipeView.setContentItemView(contentView);
			holder = new SearchHistoryHolder(swipeView);
            swipeView.setOnSlideListener(new OnSlideListener() {

                @Override
                public void onSlide(View view, int status) {
                    // 关闭另一条已经打开的item
                    if (openedItem != null && openedItem != view) {
                        openedItem.close();
                    }
                    // Only status 2 records the view as the opened row.
                    if (status == 2) {
						openedItem = (SwipeView) view;
                    }
                }
            });
            convertView = swipeView;
            convertView.setTag(holder);
		} else {
            swipeView = (SwipeView) convertView;
			holder = (SearchHistoryAdapter.SearchHistoryHolder) convertView.getTag();
		}

        // Whatever row SwipeListView holds as open is closed each time a row is bound.
        if (SwipeListView.openedView != null) {
            SwipeListView.openedView.close();
        }

        final TSearchHistory history = getHistory(position);
        if (history != null) {

			// The delete button stays hidden; deletion runs through the left text action instead.
			holder.deleteButton.setVisibility(View.GONE);
			holder.nameText.setText(history.getSearchstr());

			holder.leftText.setText("删除记录");
			holder.leftText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						// Deletion is by position, relying on the application's stored history and
						// historyList sharing the same order.
						if(app.deleteSearchHistory(position)){
							activity.searchHistories = app.getSearchHistories();
							historyList.remove(position);

							// Keeps the visible limit within the remaining entries, so later
							// entries move up into view.
							maxCount = Math.min(maxCount, Math.max(historyList.size(), 3));

							refreshHistory();
							// Row count may have dropped, so the list height is recalculated.
							app.setListViewHeight(listView,0);
						}

				}
			});

        }
        return swipeView;
    }

    /**
     * The clear layout shows only when more than three entries remain. An empty list hands control
     * back to the activity's own refresh.
     */
    private void refreshHistory(){
        notifyDataSetChanged();
        if(historyList.size() >3){
            clearLayout.setVisibility(View.VISIBLE);
        } else {
            clearLayout.setVisibility(View.GONE);
        }

		if(historyList.size() == 0){
			activity.refreshHistory();
		}
    }

    /**
     * getCount uses this limit only while the history holds more than three entries.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public TSearchHistory getHistory(int index) {
        return historyList.get(index);
    }

	/**
	 * Finds all child views once, from the swipe view that wraps the row content.
	 */
	static class SearchHistoryHolder {
		public ImageView playingIcon;
		public TextView nameText;
		public ImageButton deleteButton;

        private TextView leftText;

		SearchHistoryHolder(View view) {
			playingIcon = (ImageView) view.findViewById(R.id.ic_is_playing);
			nameText = (TextView) view.findViewById(R.id.music_name);
			deleteButton = (ImageButton) view.findViewById(R.id.delete_btn);
            leftText = (TextView) view.findViewById(R.id.tv_left);
		}
	}
}

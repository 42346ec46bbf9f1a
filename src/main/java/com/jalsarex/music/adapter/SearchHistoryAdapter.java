/*
 * Shows the saved search history in a list capped at a few rows, and lets the user delete an entry
 * or run a search again from one. A delete goes first through JalsarexApplication's store and,
 * only on success, updates the activity's copy, this adapter's list and the visible cap;
 * refreshView then redraws and shows or hides the history layout. Tapping a row hands the keyword
 * back to MainSearchActivity to search and records it again.
 */
package com.jalsarex.music.adapter;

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

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {
    private MainSearchActivity activity;
    private List<TSearchHistory> histories;
    private LayoutInflater inflater;
    private JalsarexApplication application;
    /**
     * Upper bound on visible rows; starts at 3, is kept within the remaining entries after a
     * delete, and setMaxCount can reset it.
     */
    private int maxCount=3;
    private ListView listView;
    private RelativeLayout historyLayout;
    public SearchHistoryAdapter(MainSearchActivity activity, List<TSearchHistory> histories,ListView listView,RelativeLayout historyLayout) {
        this.activity=activity;
        inflater = LayoutInflater.from(this.activity);
        application = (JalsarexApplication) this.activity.getApplicationContext();
        this.histories=histories;
        this.listView=listView;
        this.historyLayout=historyLayout;
    }
    @Override
    public int getCount() {
        // Shows at most maxCount rows once more than 3 entries exist, otherwise every entry.
        return histories.size()>3?maxCount:histories.size();
    }

    @Override
    public Object getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Each call inflates a fresh row, so both listeners are bound again with this position
        // every time.
        convertView = inflater.inflate(R.layout.item_music_history, null);
        holder =new ViewHolder(convertView);
        convertView.setTag(holder);

        holder.getNameView().setText(histories.get(position).getSearchstr());
        holder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same position indexes both the application's stored history and this list,
                // so the two must keep the same order.
                if(application.deleteSearchHistory(position)){
                    ((MainSearchActivity) activity).searchHistories=application.getSearchHistories();
                    histories.remove(position);
                    // Keeps the visible cap within the remaining entries, so later rows move up
                    // into view.
                    maxCount=Math.min(maxCount,Math.max(histories.size(),3));
                    refreshView();
                    // Runs after refreshView, so it sees the adapter's new row count.
                    application.setListViewHeight(listView,0);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyword sent to the search has every space removed, while the saved history
                // entry and the input box keep the original text.
                activity.keyword=histories.get(position).getSearchstr().replaceAll(" ","");
                application.saveSearchHistory(histories.get(position).getSearchstr());
                // Searches page 1 with the logged-in user id as a string, then sets the tab
                // colours for tab 1.
                activity.searchKeyword(activity.keyword,""+application.getLoginUserId(activity),1);
                activity.updateTabColors(1);
                activity.searchInput.setText(histories.get(position).getSearchstr());
            }
        });
        return convertView;
    }
    public final class ViewHolder {
        public View rootView;
        public ImageView imageView;
        public TextView nameView;
        public ImageButton deleteButton;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
        }

        private TextView getNameView() {
            if (nameView== null) {
                nameView= this.rootView.findViewById(R.id.music_name);
            }
            return nameView;
        }
        private ImageButton getDeleteButton() {
            if (deleteButton== null) {
                deleteButton= this.rootView.findViewById(R.id.delete_btn);
            }
            return deleteButton;
        }
    }
    private void refreshView(){
        notifyDataSetChanged();
        // The history layout is visible only while more than 3 entries remain, which is exactly
        // when getCount applies maxCount; at 3 or fewer it is hidden.
        if(histories.size()>3){
            historyLayout.setVisibility(View.VISIBLE);
        }else{
            historyLayout.setVisibility(View.GONE);
        }
        // Once the last entry is gone the activity is asked to refresh its history area.
        if(histories.size()==0){
            activity.refreshHistory();
        }
    }
    /**
     * Has an effect only while more than 3 entries exist, since getCount ignores maxCount
     * otherwise.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
}

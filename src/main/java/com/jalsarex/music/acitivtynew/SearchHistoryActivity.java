/*
 * Shows the saved search histories from app in a swipe list and returns the tapped entry's search
 * string to the caller under "History" with RESULT_OK. The back button returns RESULT_CANCELED,
 * and delete-all closes the screen only when clearing the stored histories reports success.
 */
package com.jalsarex.music.acitivtynew;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter2.SearchHistoryAdapter2;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.data.TSearchHistory;
import com.jalsarex.music.ui.swipe.SwipeListView;
import com.jalsarex.music.utils.Utils;

import java.util.List;

public class SearchHistoryActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private SwipeListView historyList;
    private SearchHistoryAdapter2 historyAdapter;
    /**
     * The same list handed to the adapter, so onItemClick can index it directly by item position.
     */
    public List<TSearchHistory> searchHistories;
    private ImageButton backButton;
    private ImageButton deleteAllButton;

    @Override
    public int getLayoutId() {
        return R.layout.fact_search_history;
    }

    @Override
    public void initView(View rootView) {
        backButton = (ImageButton) rootView.findViewById(R.id.search_btn);
        backButton.setOnClickListener(this);

        deleteAllButton = (ImageButton) rootView.findViewById(R.id.delete_all_history);
        deleteAllButton.setOnClickListener(this);

        historyList = (SwipeListView) rootView.findViewById(R.id.last_search_list);
        searchHistories = app.getSearchHistories();
        historyAdapter = new SearchHistoryAdapter2(this,
                searchHistories);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                this.setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.delete_all_history:
                // When clearing fails, nothing is shown and the screen stays open. On success it
                // closes without setting a result, which leaves the default RESULT_CANCELED.
                if (app.clearSearchHistories()) {
                    Utils.showToast("历史记录清除成功", this);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Position is used as an index into searchHistories, so the adapter must show the list in
        // its own order.
        intent.putExtra("History", searchHistories.get(position)
                .getSearchstr());
        this.setResult(RESULT_OK, intent);
        finish();
    }

}

/*
 * Hosts the mine page: initView creates a NewMineFragment and swaps it into mine_fragment_layout
 * with one replace transaction. The layout only provides the container, and the fragment supplies
 * all the content.
 */
package com.jalsarex.music.acitivtynew;

import android.view.View;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.fragment.NewMineFragment;

/**
 * 我的页面：承载 NewMineFragment
 */
public class NewMineActivity extends BaseActivity {

    private NewMineFragment mineFragment;

    @Override
    public int getLayoutId() {
        return R.layout.fact_new_mine;
    }

    @Override
    public void initView(View view) {
        mineFragment = new NewMineFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mine_fragment_layout, mineFragment).commit();
    }
}

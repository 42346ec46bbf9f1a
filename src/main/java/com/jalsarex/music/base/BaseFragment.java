/*
 * Base fragment that fixes the setup order for its subclasses. onAttach caches the application
 * object. onCreateView inflates getLayoutId() without attaching it to the container and hands the
 * view to initView. onActivityCreated then calls initData with the host activity. Subclasses can
 * therefore rely on their views being bound before data loads, and initData does nothing unless it
 * is overridden.
 */
package com.jalsarex.music.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsarex.music.application.JalsarexApplication;

/**
 * Fragment 基类：加载 getLayoutId() 布局，交给 initView()，随后 initData()
 */
public abstract class BaseFragment extends Fragment {

    protected JalsarexApplication app;

    /** 页面布局 */
    public abstract int getLayoutId();

    /** 初始化控件 */
    public abstract void initView(View view);

    /** 所在的页面 */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /** 加载数据 */
    public void initData(Context context) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the application class is JalsarexApplication; any other class throws
        // ClassCastException here.
        app = (JalsarexApplication) context.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData(getActivity());
    }
}

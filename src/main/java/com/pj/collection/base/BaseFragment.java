package com.pj.collection.base;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;

/**
 * Base of the tab pages: an X5 WebView with JavaScript on, set up through the hooks
 * initView, initData, bindEvent and loadUrl, in that order.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    public WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mWebView = new WebView(mContext);
        mWebView.getSettings().setJavaScriptEnabled(true);
        initView();
        initData();
        bindEvent();
        loadUrl();
        return mWebView;
    }

    public abstract void initView();

    protected abstract void initData();

    public abstract void bindEvent();

    public abstract void loadUrl();
}

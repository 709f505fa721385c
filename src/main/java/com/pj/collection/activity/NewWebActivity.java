package com.pj.collection.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.pj.collection.R;
import com.pj.collection.fragment.MyWebFragment;
import com.pj.collection.navtojs.jsmodel.ActivityJump;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * A second-level page: its title over the page, which a tab page fragment shows with the same
 * bridge and message handling as the tabs. The extras: "url" the asset page, "data" the JSON text
 * handed to the page's pushData once it has loaded. PageAdjustmentLast opens the named page in
 * place of this one.
 */
public class NewWebActivity extends Activity {
    private static final int PAGE_ADJUSTMENT_LAST = 305209346;
    private MyWebFragment page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        page = MyWebFragment.newInstance();
        page.mHomeUrl = pageUrl();
        final Handler tabHandler = page.mTestHandler;
        page.mTestHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == PAGE_ADJUSTMENT_LAST) {
                    page.PageAdjustment((ActivityJump) msg.obj);
                    finish();
                } else {
                    tabHandler.handleMessage(msg);
                }
            }
        };
        getFragmentManager().beginTransaction().add(R.id.fl_content, page).commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The page's view exists from here on.
        page.mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                page.pushData(pageData());
            }
        });
    }

    protected String pageUrl() {
        return getIntent().getStringExtra("url");
    }

    protected String pageData() {
        return getIntent().getStringExtra("data");
    }
}

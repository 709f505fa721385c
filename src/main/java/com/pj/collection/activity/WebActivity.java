package com.pj.collection.activity;

/**
 * A second-level page opened with a title: here "data" is the asset page and "url" is what is
 * handed to the page.
 */
public class WebActivity extends NewWebActivity {
    @Override
    protected String pageUrl() {
        return getIntent().getStringExtra("data");
    }

    @Override
    protected String pageData() {
        return getIntent().getStringExtra("url");
    }
}

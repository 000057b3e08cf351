package com.daltenor.trainmoney.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.util.AppConstants;

/**
 * Shows a page bundled in the assets (user agreement, privacy policy) under the title bar; the
 * "title" and "url" extras name it.
 */
public class H5LocalActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_local);
        // A missing title extra leaves the title empty.
        initTitleBar(getIntent().getStringExtra(AppConstants.TITLE_EXTRA));

        webView = findViewById(R.id.web_view);
        webView.loadUrl(getIntent().getStringExtra(AppConstants.URL_EXTRA));
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the base teardown and must not be touched afterwards.
        webView.destroy();
        super.onDestroy();
    }
}

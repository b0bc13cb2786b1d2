/*
 * Shows a circular's file from the starting intent: the "Title" extra becomes the toolbar title
 * and the "Url" extra is loaded into a WebView with JavaScript on. A WebViewClient ties the
 * progress bar to each page load. The toolbar's up arrow goes back the same way as the back
 * button.
 */
package com.galrarel.galrarel.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrarel.galrarel.R;

/**
 * A circular's file: its heading (extra "Title") in the toolbar and the file at the "Url" extra
 * in a WebView, with the progress bar up while the page loads.
 */
public class NoticeBoardDetailActivity extends AppCompatActivity {

    Toolbar _mToolbar;
    WebView webView;
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_board_detail);
        _mToolbar = findViewById(R.id.toolbar);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);

        // setInformation is called only when Config.mode is empty, so Config is filled before
        // setGAScreenName and titleText read it.
        if ("".equals(Config.mode)) {
            Config.setInformation(getApplicationContext());
        }
        Config.setGAScreenName(this, "Noticeboard Detail", false);

        String title = getIntent().getStringExtra("Title");
        String url = getIntent().getStringExtra("Url");

        setSupportActionBar(_mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.icon_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // A missing "Title" extra becomes an empty string, so titleText is never given null.
        getSupportActionBar().setTitle(Config.titleText(getApplicationContext(), title == null ? "" : title));

        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a client keeps link navigation inside this WebView. The bar is shown at each
        // page start and hidden at its finish, including pages reached by following links.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
        // With no "Url" extra nothing is loaded, so the WebView stays blank and the bar keeps the
        // visibility the layout gives it.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back button, and the result of super is still returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

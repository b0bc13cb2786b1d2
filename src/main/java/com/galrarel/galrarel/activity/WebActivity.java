/*
 * Shows the web page named by the launching intent's "Url" extra in a WebView with JavaScript on,
 * with a progress bar visible while each page loads. The cross image closes the screen. Back steps
 * through the WebView's history before leaving.
 */
package com.galrarel.galrarel.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galrarel.galrarel.R;

public class WebActivity extends Activity {
    WebView webView;
    private static final String TAG = "AdActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = (WebView) findViewById(R.id.webView);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Fills Config when Config.mode is still empty, as the other screens do.
        if ("".equals(Config.mode)) {
            Config.setInformation(getApplicationContext());
        }
        ImageView mDelete = (ImageView) findViewById(R.id.imageView_cross);
        mDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);

        // The launching intent must carry extras; getExtras() returns null otherwise and this line
        // throws.
        String url = getIntent().getExtras().getString("Url");
        webView.loadUrl(url);
        // With a WebViewClient set, links open inside this WebView, and its page callbacks drive
        // the progress bar.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown at the start of every page load, including links followed inside the page.
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

        });
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while there is history, and closes the activity only from
        // the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

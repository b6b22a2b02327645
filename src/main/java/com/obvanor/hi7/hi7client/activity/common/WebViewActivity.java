/*
 * Shows either a page address from the "acURL" extra, resolved through BusinessRequest.resolveUrl,
 * or an HTML string from the "html" extra in a WebView; the address wins when both are set. The
 * WebView stays invisible until the current page finishes without a recorded error, while a
 * progress bar follows the load. An error on the current URL swaps in a NetworkErrorView, and its
 * reload callback runs loadContent again. Both inputs are written to the saved state so they
 * survive recreation, and onDestroy blanks the WebView.
 */
package com.obvanor.hi7.hi7client.activity.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obvanor.hi7.foundation.widget.WebViewProgressBar;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.widget.NetworkErrorView;

public class WebViewActivity extends ToolbarActivity implements NetworkErrorView.OnReloadListener {
    private WebView webView;
    private NetworkErrorView errorView;
    /**
     * Set by onReceivedError when the failing URL is the current one and cleared by loadContent.
     * It keeps onPageFinished, which still fires after an error, from revealing the page.
     */
    private boolean loadFailed;

    private String acUrl = null;
    private WebViewProgressBar progressBar;
    private String htmlContent = null;
    public static final String INTENT_PARAM_KEY_HTML = "html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // On recreation the saved state is used instead of the launching Intent.
        if (savedInstanceState != null) {
            acUrl = savedInstanceState.getString("acURL");
            htmlContent = savedInstanceState.getString(INTENT_PARAM_KEY_HTML);
        } else if (getIntent() != null) {
            acUrl = getIntent().getStringExtra("acURL");
            htmlContent = getIntent().getStringExtra(INTENT_PARAM_KEY_HTML);
        }

        webView = (WebView) findViewById(R.id.webview_webview);
        progressBar = new WebViewProgressBar((CoordinatorLayout) getContainerView());

        // Kept hidden so an unfinished or failed page is never shown; only onPageFinished makes it
        // visible.
        webView.setVisibility(View.INVISIBLE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                updateProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.hide();
                // The page is revealed only when the finished URL is the one the WebView reports
                // as current and no error was recorded for it.
                if (TextUtils.equals(url, view.getUrl()) && !loadFailed) {
                    if (webView != null) {
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // An HTTP error status does not set loadFailed, so the server's response page is
                // still shown when it finishes.
                progressBar.hide();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                progressBar.hide();
                // Errors on other URLs, such as sub-resources, are ignored; only a failure of the
                // current page switches to the error view.
                if (TextUtils.equals(failingUrl, view.getUrl())) {
                    loadFailed = true;
                    showErrorView();
                }
            }
        });

        loadContent();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first and closes the screen only when no
        // history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void updateProgress(int newProgress) {
        if (progressBar != null) {
            // At 100 the load is complete, so the bar is hidden instead of being set to full.
            if (newProgress == 100) {
                progressBar.hide();
            } else {
                progressBar.show();
                progressBar.setProgress(newProgress);
            }
        }
    }

    private void showErrorView() {
        // The error view is created and added to the root frame only once; later calls just show
        // it again.
        if (errorView == null) {
            errorView = new NetworkErrorView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            ((FrameLayout) findViewById(R.id.web_view_root)).addView(errorView, params);

            errorView.setOnReloadListener(this);
        }

        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
        }
        errorView.setVisibility(View.VISIBLE);
    }

    private void loadContent() {
        // When an error view exists but is hidden, the call is ignored. Loading therefore happens
        // only on first creation or from a visible error view.
        if (null != errorView && (errorView.getVisibility() != View.VISIBLE)) {
            return;
        }

        if (null != errorView) {
            errorView.setVisibility(View.GONE);
        }

        // This is cleared before retrying so that a successful reload can make the page visible
        // again.
        loadFailed = false;

        // If both inputs are empty, nothing loads and the WebView stays invisible.
        if (!TextUtils.isEmpty(acUrl)) {
            webView.loadUrl(BusinessRequest.resolveUrl(acUrl));
        } else if (!TextUtils.isEmpty(htmlContent)) {
            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("acURL", acUrl);
        outState.putString(INTENT_PARAM_KEY_HTML, htmlContent);
    }

    @Override
    protected void onDestroy() {
        // Stopping the load and switching to about:blank ends the current page's activity before
        // the screen goes away. Setting the field to null makes the null check in onPageFinished
        // skip any later callback.
        if (webView != null) {
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.clearHistory();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onReload(NetworkErrorView nev) {
        loadContent();
    }
}

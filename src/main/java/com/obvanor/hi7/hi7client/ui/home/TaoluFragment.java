/*
 * Shows a page from the app's server in a WebView. onCreateView inflates the layout and initView
 * configures the WebView, shows or hides a loading overlay as pages start and finish, and loads
 * SERVER_HOST followed by "/plugin/routine.html".
 */
package com.obvanor.hi7.hi7client.ui.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.network.ConnectionManager;

public class TaoluFragment extends Fragment {

    private WebView mWebview;
    private View mLoadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contextView = inflater.inflate(R.layout.fragment_taolu, container, false);
        initView(contextView);
        return contextView;
    }

    public void initView(View v) {
        mWebview = (WebView) v.findViewById(R.id.webview);
        mLoadingView = v.findViewById(R.id.screen_loading_layout);
        WebSettings webSettings = mWebview.getSettings();
        // JavaScript and DOM storage are enabled for the page's scripts, form data and passwords
        // are not saved, and LOAD_NO_CACHE makes every load come from the network.
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setNeedInitialFocus(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The overlay is hidden on each page finish and shown again on each start, so
                // links followed inside the WebView also bring the overlay back.
                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mLoadingView.setVisibility(View.VISIBLE);
            }

        });
        mWebview.loadUrl(ConnectionManager.SERVER_HOST + "/plugin/routine.html");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}

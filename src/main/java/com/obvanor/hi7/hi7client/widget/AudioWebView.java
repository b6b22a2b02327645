package com.obvanor.hi7.hi7client.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.FileUtils;

import java.util.Locale;

public class AudioWebView extends WebView {

    private final String mimeType = "text/html";
    private final String encoding = "utf-8";

    /**
     * True from scheduleFinish until its delayed reset runs; onDraw draws only transparent while
     * false, and JsBridge.start ignores calls while true.
     */
    private boolean contentVisible = false;
    private String currentUrl;
    private int soundId = -1;
    /**
     * Created in setup and touched only inside worker tasks that lock on it, so reset, play, stop
     * and release do not interleave.
     */
    private MediaPlayer mediaPlayer;

    private OnFinishListener finishListener;

    public AudioWebView(Context context) {
        super(context);

        setup();
    }

    public AudioWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public AudioWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setup();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AudioWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        setup();
    }

    public void setOnFinishListener(OnFinishListener listener) {
        finishListener = listener;
    }

    /**
     * Shared by every constructor, so each instance gets the same settings, bridge, client and
     * player.
     */
    private void setup() {
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        WebSettings webSettings = this.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setUseWideViewPort(true);

        // Page script reaches JsBridge under the global name WebViewFunc.
        addJavascriptInterface(new JsBridge(), "WebViewFunc");

        // Enable plugins
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // disable spread bg
        setBackgroundColor(2);
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error aborts that load instead of proceeding.
                sslErrorHandler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                com.orhanobut.logger.Logger.d("play expression");
                // The about:blank load done by the finish runnable also ends here; skipping it
                // keeps the blank page from being resized or replaying audio.
                if (!"about:blank".equals(url)) {
                    // getDisplay() is null while the view is detached, so there are no metrics to
                    // size against.
                    if (getDisplay() == null) {
                        return;
                    }

                    DisplayMetrics outMetrics = new DisplayMetrics();
                    getDisplay().getMetrics(outMetrics);
                    // Converts pixels to dp; for example 1080 px at density 3 gives 360 dp, so
                    // scale below is 360 / 375 = 0.96.
                    float width = view.getWidth() / outMetrics.density;
                    float height = view.getHeight() / outMetrics.density;

                    // scale the page relative to a 375-wide design canvas
                    float scale = width / 375.f;
                    // The first three values fill an existing viewport meta tag and the last three
                    // fill the tag inserted when the page has none.
                    final String resizeViewportScript = String.format(Locale.ENGLISH, viewportScript,
                           375.f, 667.f, scale,
                            667.f, height, scale);

                    evaluateJavascript(resizeViewportScript, null);
                    // The callback receives the script result JSON-encoded, so a string src
                    // arrives wrapped in double quotes.
                    evaluateJavascript(manifestScript, new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object value) {

                            // audio file
                            String src = (String)value;
                            // Length above 2 rejects the encoded empty string, which is just the
                            // two quote characters that manifestScript returns when there is no
                            // manifest.
                            if (!TextUtils.isEmpty(src) && src.length() > 2) {
                                // 带上了可恶的双引号，需要trim
                                String tInh = src;
                                if (src.startsWith("\"")) {
                                    tInh = src.substring(1, src.length() - 1);
                                }

                                // The unquoted src is joined after a slash to the directory
                                // FileUtils derives from currentUrl, so manifest paths are
                                // relative to the page.
                                String url = String.format("%s/%s", FileUtils.getDirectoryFromPath(currentUrl), tInh);
                                playAudio(url);
                            }
                        }
                    });
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            @Override
            public void onLoadResource (WebView view, String url) {
                com.orhanobut.logger.Logger.d(url);
                com.orhanobut.logger.Logger.d("-------------------------------");
                super.onLoadResource(view, url);
            }
        });

        mediaPlayer = new MediaPlayer();
    }

    /**
     * Empty paths and the path already shown are ignored; the load itself is posted to the view's
     * queue and reads currentUrl when it runs, so the newest path wins.
     */
    public void loadFile(String urlPath) {
        if (TextUtils.isEmpty(urlPath) || urlPath.equals(currentUrl)) {
            return;
        }

        currentUrl = urlPath;
        post(new Runnable() {
            @Override
            public void run() {
                AudioWebView.this.loadUrl(String.format("file://%s", currentUrl));
            }
        });
    }


    // dynamic js functions
    static final String manifestScript = "" +
            "(function(){" +
            "try{if (lib.properties.manifest[0]){" +
            "return lib.properties.manifest[0].src;" +
            "}return '';" +
            "}catch(e){return '';}})();";

     // fake viewport
     static final String viewportScript = "" +
            "var viewport_el = document.getElementsByName(\"viewport\")[0];\n" +
            "if (viewport_el) {\n" +
            "    viewport_el.content = 'width=%f,height=%f,initial-scale=%f,minimum-scale=0.1,maximum-scale=2,user-scalable=no';\n" +
            "}\n" +
            "else{\n" +
            "    document.head.insertAdjacentHTML('beforeEnd','<meta name=\"viewport\" content=\"width=%f,height=%f,initial-scale=%f,minimum-scale=0.1,maximum-scale=2,user-scalable=no\">');\n" +
            "}";

    /**
     * Runs on the UI thread via JsBridge; the page title must parse as a double, e.g. title "2.5"
     * gives 2500 ms and the reset fires after 2700 ms.
     */
    private void scheduleFinish() {
        contentVisible = true;
        // the page title holds the animation duration in seconds
        final long animDuration = (long)(Double.parseDouble(getTitle()) * 1000.d);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                contentVisible = false;
                // Blank page plus cleared history leaves nothing to navigate back to.
                AudioWebView.this.loadUrl("about:blank");
                clearHistory();
                // stop 声音播放
                stopAudio();
                if (finishListener != null)
                    finishListener.onFinish();
                // Clearing the path lets loadFile accept the same file again next time.
                currentUrl = null;
            }
        }, animDuration + 200 );
    }

    //region Audio Play


    private void playAudio(final String path) {
        // reset() returns the player to idle so setDataSource is allowed after an earlier clip;
        // prepare() blocks the worker, not the UI, and a failed source only prints its stack
        // trace.
        GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
            @Override
            public void run() {
                synchronized (mediaPlayer) {
                    mediaPlayer.reset();
                    try {
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void stopAudio() {
        GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
            @Override
            public void run() {
                synchronized (mediaPlayer) {
                    // stop() is called only while playing, so an idle or never-started player is
                    // left untouched.
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.stop();
                }
            }
        });
    }

    @Override
    public void destroy() {
        // Release is queued on the worker under the same lock as play and stop, while the WebView
        // is destroyed at once on the calling thread.
        GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
            @Override
            public void run() {
                synchronized (mediaPlayer) {
                    mediaPlayer.release();
                }
            }
        });
        super.destroy();
    }

    //endregion

    @Override
    protected void onDraw(Canvas canvas) {
        // Before start() and after the reset the view paints transparent instead of page content.
        if(!contentVisible) {
            canvas.drawColor(Color.TRANSPARENT);
            return;
        }
        super.onDraw(canvas);
    }

    public interface OnFinishListener {
        void onFinish();
    }

    public class JsBridge {
        @JavascriptInterface
        public void start() {
            com.orhanobut.logger.Logger.d("开始播放");
            if (contentVisible)
                return;

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleFinish();
                }
            }, 1);
        }
    }

}

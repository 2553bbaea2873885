/*
 * Plays a video web page in a WebView and handles the page's full-screen requests. loadUrl starts
 * the screen with "url" and "showToolbar" extras. onCreate reads them before super.onCreate, so
 * they are set during the parent's set-up. When the page asks for full screen, onShowCustomView
 * moves the page's view into fullView and hides the WebView and toolbar. hideCustomView undoes
 * this, whether the page leaves full screen or the user presses Back.
 */
package com.evdalor.app.activity.frombase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;

/**
 * 在线视频播放：用 WebView 打开视频网页，支持网页视频全屏
 */
public class NetVideoPlayActivity extends BaseActivity {
    private WebView webView;
    private FrameLayout fullView;
    /**
     * Non-null exactly while full screen is shown; it is set and cleared together with
     * customViewCallback.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private RelativeLayout toolbar;
    private String url;
    private boolean showToolbar;

    /**
     * Opens the video page; showToolbar keeps the title bar with back above it.
     */
    public static void loadUrl(Context context, String url, boolean showToolbar) {
        // TextUtils.isEmpty covers both null and "", so no screen opens for either.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "This video is not available yet", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, NetVideoPlayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("showToolbar", showToolbar);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        url = getIntent().getStringExtra("url");
        // Defaults to true when the extra is missing.
        showToolbar = getIntent().getBooleanExtra("showToolbar", true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_net_video_play;
    }

    @Override
    protected void initHeader() {
        toolbar = (RelativeLayout) findViewById(R.id.layout_toolbar);
        toolbar.setVisibility(showToolbar ? View.VISIBLE : View.GONE);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.header_left_layout);
        back.setVisibility(View.VISIBLE);
        setBackEvent(back);
        TextView title = (TextView) findViewById(R.id.header_tv2);
        title.setText(R.string.questions);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        fullView = (FrameLayout) findViewById(R.id.video_fullView);
        webView = (WebView) findViewById(R.id.webview);
        // JavaScript and DOM storage are turned on for the page's player.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second request while one view is shown is turned down at once through its
                // callback.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                customView = view;
                customViewCallback = callback;
                fullView.addView(view);
                fullView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void initEvent() {
    }

    private void hideCustomView() {
        if (customView == null) {
            return;
        }
        fullView.removeView(customView);
        fullView.setVisibility(View.GONE);
        customView = null;
        webView.setVisibility(View.VISIBLE);
        // The toolbar comes back only if showToolbar asks for it, not always.
        toolbar.setVisibility(showToolbar ? View.VISIBLE : View.GONE);
        // Tells the page its full-screen view is gone, then clears the callback so it is called
        // once.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves full screen; only a second Back closes the screen.
        if (customView != null) {
            hideCustomView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView before the activity goes away.
        webView.destroy();
        super.onDestroy();
    }
}

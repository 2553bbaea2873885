/*
 * Declares the callbacks a screen hosting a web page provides: toggling full-screen video, the
 * progress bar and the web view.
 */
package com.evdalor.app.util.config;

import android.view.View;

public interface IWebPageView {

    void showVideoFullView();

    void hindVideoFullView();

    void fullViewAddView(View view);

    void startProgress();

    void progressChanged(int newProgress);

    void addImageClickListener();

    void hindProgressBar();

    void showWebView();

    void hindWebView();
}

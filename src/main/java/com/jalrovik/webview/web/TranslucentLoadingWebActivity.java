package com.jalrovik.webview.web;

/** The page container for urls with isTranslucentBg=true (its theme is chosen from the url). */
public class TranslucentLoadingWebActivity extends WebviewLoadingActivity {
}

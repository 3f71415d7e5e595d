/*
 * Hosts one web-container fragment whose class, page URI, request code and extra arguments arrive
 * as intent extras. On a fresh start, onCreate calls initFragment, which copies those extras into
 * a fragment argument bundle and adds the fragment under a fixed tag. After recreation, that same
 * tag is used to find the fragment the fragment manager restored. Back presses go to the fragment
 * first, so in-page history is walked before the activity closes. The status bar is made
 * transparent before the window is set up, and its icon tint is refreshed on resume and on
 * configuration change.
 */
package com.oplus.web.container.webview.core;

import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.oplus.pay.R;

import com.oplus.pay.basic.util.ui.WindowInsetsUtil;

import analytics.AnalyticsEvents;
import logging.Logger;
import melvomex.UiModeHelper;
import reporting.EventReporter;

/**
 * Activity hosting a SecureWebContainerFragment.
 */
public class SecureWebContainerActivity extends AppCompatActivity {

    private static final String TAG = "SecureWebContainerActivity";

    /**
     * SecureWebContainerFragment root container tag
     */
    private static final String SECURE_WEB_CONTAINER_ROOT_TAG = "@secure_web_container_root_tag";

    /**
     * Null until initFragment succeeds or a restored fragment is found; while null, onBackPressed
     * uses the default handling.
     */
    private SecureWebContainerFragment webContainerFragment;

    /**
     * Initialize fragment
     */
    private void initFragment() {
        // Unchecked cast, so the extra may name any Serializable class; a wrong class only fails
        // at newInstance or assignment below, which the catch turns into finish().
        Class<? extends SecureWebContainerFragment> fragmentCls = (Class<? extends SecureWebContainerFragment>)
                getIntent().getSerializableExtra("$web_container_fragment");
        if (fragmentCls == null) {
            fragmentCls = SecureWebContainerFragment.class;
        }

        // Without a URI there is nothing to load, so the activity closes before any fragment is
        // added.
        Uri uri = getIntent().getParcelableExtra("$web_container_uri");
        if (uri == null) {
            Logger.info(TAG, "URI is null, finishing activity");
            finish();
            return;
        }

        int requestCode = getIntent().getIntExtra("$web_container_request_code", 0);
        Bundle extBundle = getIntent().getBundleExtra("$web_container_ext_bundle");
        Bundle bundle = new Bundle();
        bundle.putParcelable("$web_container_fragment_uri", uri);
        bundle.putInt("$web_container_request_code", requestCode);
        // Extra keys are merged last, so an ext bundle carrying the URI or request-code keys
        // overwrites the values put just above.
        if (extBundle != null) {
            bundle.putAll(extBundle);
        }

        try {
            // Needs a public no-argument constructor; any failure, including a class that isn't a
            // SecureWebContainerFragment, is caught below and closes the activity.
            webContainerFragment = fragmentCls.newInstance();
            webContainerFragment.setArguments(bundle);
            // Added under the root tag so onCreate can find it again after recreation;
            // commitAllowingStateLoss avoids an exception if state was already saved.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.web_container_activity_decor, webContainerFragment, SECURE_WEB_CONTAINER_ROOT_TAG)
                    .commitAllowingStateLoss();
            Logger.debug(TAG, "Fragment created: " + fragmentCls.getSimpleName());
        } catch (Exception e) {
            Logger.error(TAG, "Failed to create fragment", e);
            finish();
        }
    }

    /**
     * Updates the status bar appearance for the current theme.
     */
    private void refreshStatusBar() {
        UiModeHelper.INSTANCE.setLightStatusBar(this, WindowInsetsUtil.INSTANCE.isLightMode(this));
    }

    /**
     * Sets the status bar to transparent and enables edge-to-edge layout for this activity.
     * This method configures the status bar color to be fully transparent and sets system UI flags
     * to allow the app's content to draw behind the status bar.
     */
    private void setTransparentStatusBar() {
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
    }

    @Override
    public void onBackPressed() {
        EventReporter.report(AnalyticsEvents.backPressEvent());
        // goBack returns true only when the WebView had history to step back through; otherwise
        // the default handling runs and closes the activity.
        if (webContainerFragment == null || !webContainerFragment.goBack()) {
            Logger.info(TAG, "slide back");
            super.onBackPressed();
        } else {
            Logger.info(TAG, "WebView handled back press");
        }
    }

    /**
     * Refresh the theme when the configuration changes.
     *
     * @param newConfig The new device configuration.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the transparent bar and fullscreen
        // layout flags are set before any content view exists.
        setTransparentStatusBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_container_layout);

        WindowInsetsUtil.adaptSystemBars(this, 0);
        EventReporter.report(AnalyticsEvents.activityCreateEvent());

        // Only a fresh start builds a fragment; on recreation the fragment manager has already
        // restored it, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            initFragment();
        } else {
            // Restore fragment reference if activity is recreated
            webContainerFragment = (SecureWebContainerFragment) getSupportFragmentManager()
                    .findFragmentByTag(SECURE_WEB_CONTAINER_ROOT_TAG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventReporter.report(AnalyticsEvents.activityDestroyEvent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshStatusBar();
    }
}

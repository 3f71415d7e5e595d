package com.oplus.web.container.webview.core;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.heytap.webview.extension.activity.AbstractMelvoMexActivity;

import analytics.AnalyticsEvents;
import reporting.EventReporter;
import viewmodel.BackPressViewModel;

/**
 * Web container activity that forwards back presses to a shared view model.
 */

public class WebContainerActivity extends AbstractMelvoMexActivity {

    /**
     * Performs the default back navigation, bypassing the view model.
     */
    public void performSuperBackPress() {
        // onBackPressed here never calls super, so observers use this method to get the default
        // back behaviour.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        EventReporter.report(AnalyticsEvents.backPressEvent());
        // The view model is scoped to this activity, so fragments that request it from the
        // activity get the same instance. Every press sets true again, so observers get a fresh
        // update each time.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        BackPressViewModel backPressViewModel = viewModelProvider.get(BackPressViewModel.class);
        backPressViewModel.backPressed.setValue(true);
    }

    /**
     * Handles the lifecycle event of the activity when it is first created.
     *
     * @param savedInstanceState Saved state of the activity, or null if no state is saved.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventReporter.report(AnalyticsEvents.activityCreateEvent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventReporter.report(AnalyticsEvents.activityDestroyEvent());
    }
}

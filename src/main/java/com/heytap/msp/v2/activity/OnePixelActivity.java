/*
 * Base activity that shrinks its own window to a single pixel in the top-left corner, and logs
 * once when it is the first activity after a cold start. onCreate runs the base setup, then
 * configureWindow on itself, then the cold-start check.
 */
package com.heytap.msp.v2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.heytap.msp.v2.base.MspBaseApplication;
import com.heytap.msp.v2.log.MspLog;

public class OnePixelActivity extends AppCompatActivity {

    private void logColdStart() {
        // consumeColdStart clears the pending flag, so only the first activity to ask logs the
        // cold start.
        if (MspBaseApplication.consumeColdStart()) {
            MspLog.info("OnePixelActivity", "this is cold start " + this.getClass().getSimpleName());
        }
    }

    /**
     * 将窗口缩小为左上角 1x1 像素
     * @param mActivity
     */
    protected void configureWindow(Activity mActivity) {
        final Window window = mActivity.getWindow();

        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.height = 1;
        layoutParams.width = 1;
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // The flags are assigned, not ORed, so any flags already on the window are dropped.
        // FLAG_NOT_TOUCH_MODAL lets touches outside the one pixel go to the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        window.setAttributes(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow(OnePixelActivity.this);
        logColdStart();
    }
}

/*
 * A TextView whose marquee keeps scrolling whatever the real focus is. isFocused always answers
 * true, focus-loss callbacks from the view and the window are dropped before they reach TextView,
 * and startMarquee replays a window-focus gain half a second later. Each method first asks
 * PatchProxy, and returns without running its body when a patch reports that it handled the call.
 */
package com.oplus.pay.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

@Deprecated
public class MarqueeText extends TextView {
    public static ChangeQuickRedirect changeQuickRedirect;

    // Always report focus so the marquee keeps scrolling.
    @Override
    public boolean isFocused() {
        return true;
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs the replay 500 ms later on the UI thread, through the view's message queue.
     */
    public void startMarquee() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 19887, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        postDelayed(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 19888, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // The call goes through this class's override, so only the true value reaches
                // TextView.
                MarqueeText.this.onWindowFocusChanged(true);
            }
        }, 500);
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Only focus gains are forwarded, so TextView never sees a loss that would stop the
        // marquee.
        if (!PatchProxy.proxy(new Object[]{new Byte(focused ? (byte) 1 : 0), new Integer(direction), previouslyFocusedRect}, this, changeQuickRedirect, false, 19885, new Class[]{Boolean.TYPE, Integer.TYPE, Rect.class}, Void.TYPE).isSupported && focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        if (!PatchProxy.proxy(new Object[]{new Byte(focused ? (byte) 1 : 0)}, this, changeQuickRedirect, false, 19886, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported && focused) {
            super.onWindowFocusChanged(focused);
        }
    }
}

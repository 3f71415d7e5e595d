/*
 * Shows, hides and toggles the soft keyboard through the InputMethodManager taken from the global
 * application context. Hiding needs a window token, so hideKeyboard and hideKeyboardForWindow
 * first find or create a focused view and then call hideSoftInput. showSoftInput focuses the view,
 * asks for the keyboard and also forces a toggle, and its result receiver calls closeKeyboard when
 * the manager reports the keyboard hidden.
 */
package com.oplus.pay.bank.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.oplus.pay.basic.AppContext;

public class KeyboardUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static void hideKeyboard(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity}, null, changeQuickRedirect, true, 1087, new Class[]{Activity.class}, Void.TYPE).isSupported) {
            return;
        }
        // activity must be non-null; the work happens in hideKeyboardForWindow.
        hideKeyboardForWindow(activity.getWindow());
    }

    public static void hideKeyboardForWindow(Window window) {
        if (PatchProxy.proxy(new Object[]{window}, null, changeQuickRedirect, true, 1088, new Class[]{Window.class}, Void.TYPE).isSupported) {
            return;
        }
        View currentFocus = window.getCurrentFocus();
        if (currentFocus == null) {
            // Without a focused view, use a hidden placeholder EditText to obtain a window token
            View decorView = window.getDecorView();
            // Looking the placeholder up by its tag reuses it across calls, so each decor view
            // gains at most one.
            currentFocus = decorView.findViewWithTag("keyboardTagView");
            if (currentFocus == null) {
                // The new EditText is added to the decor view at index 0 with zero width and
                // height, so it can take focus without taking visible space; the decor view must
                // be a ViewGroup for that cast.
                currentFocus = new EditText(window.getContext());
                currentFocus.setTag("keyboardTagView");
                ((ViewGroup) decorView).addView(currentFocus, 0, 0);
            }
            // Focusing the placeholder makes it the view whose window token hideSoftInput then
            // uses.
            currentFocus.requestFocus();
        }
        hideSoftInput(currentFocus);
    }

    public static void hideSoftInput(View view) {
        if (PatchProxy.proxy(new Object[]{view}, null, changeQuickRedirect, true, 1089, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) AppContext.getGlobalContext().getSystemService("input_method");
        if (inputMethodManager == null) {
            return;
        }
        // Flag 0 sets neither HIDE_IMPLICIT_ONLY nor HIDE_NOT_ALWAYS, so the hide is not limited
        // by how the keyboard was shown.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Flips keyboard visibility.
     */
    public static void toggleKeyboard() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1083, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) AppContext.getGlobalContext().getSystemService("input_method");
        if (inputMethodManager == null) {
            return;
        }
        // Shows with SHOW_FORCED, while the hide half uses HIDE_IMPLICIT_ONLY and so acts only on
        // a keyboard that was not shown explicitly.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void showKeyboard(View view) {
        if (PatchProxy.proxy(new Object[]{view}, null, changeQuickRedirect, true, 1085, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        // Flag 0 makes this an explicit show request.
        showSoftInput(view, 0);
    }

    public static void showSoftInput(final View view, int flags) {
        if (PatchProxy.proxy(new Object[]{view, new Integer(flags)}, null, changeQuickRedirect, true, 1086, new Class[]{View.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) AppContext.getGlobalContext().getSystemService("input_method");
        if (inputMethodManager == null) {
            return;
        }
        // The view is made focusable, in touch mode too, so requestFocus can succeed, since the
        // manager shows input for the focused view.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, and the result is delivered there.
        inputMethodManager.showSoftInput(view, flags, new ResultReceiver(new Handler()) {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onReceiveResult(int resultCode, Bundle bundle) {
                if (PatchProxy.proxy(new Object[]{new Integer(resultCode), bundle}, this, changeQuickRedirect, false, 1105, new Class[]{Integer.TYPE, Bundle.class}, Void.TYPE).isSupported) {
                    return;
                }
                if (resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN || resultCode == InputMethodManager.RESULT_HIDDEN) {
                    KeyboardUtils.closeKeyboard();
                }
            }
        });
        // After the show request a forced toggle is also issued, with the same flags as
        // toggleKeyboard.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void closeKeyboard() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1091, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) AppContext.getGlobalContext().getSystemService("input_method");
        if (inputMethodManager == null) {
            return;
        }
        // Both flags are 0, so the toggle carries no SHOW_ or HIDE_ conditions.
        inputMethodManager.toggleSoftInput(0, 0);
    }
}

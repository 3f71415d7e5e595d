/*
 * Shrinks an activity's content child to the visible part of the window when the bottom quarter or
 * more is covered, and puts back its saved height once that clears. install attaches one global
 * layout listener, and every later layout pass runs adjustHeight. Both static fields are shared by
 * every activity it is installed on.
 */
package com.heytap.webview.extension.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardHeightAdjuster {
    private static int lastVisibleBottom;
    private static int savedHeight;

    private static void attachLayoutListener(final Activity activity){
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Only the first child is resized; if setContentView has not added one yet, no listener is
        // attached and the activity is never adjusted.
        final View childView = content.getChildAt(0);
        if (childView == null){
            return;
        }
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) childView.getLayoutParams();
        childView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener(){
                    @Override
                    public void onGlobalLayout (){
                        adjustHeight(childView, params);
                    }
                }
        );
    }

    public static void install(Activity activity){
        if (activity != null){
            attachLayoutListener(activity);
        }
    }

    private static int visibleBottom(View view){
        int visibleBottom = 0;
        if(view != null){
            Rect r = new Rect();
            view.getWindowVisibleDisplayFrame(r);
            visibleBottom = r.bottom;
        }
        return visibleBottom;
    }

    private static void adjustHeight(View contentView, FrameLayout.LayoutParams params){
        if (contentView == null || params == null){
            return;
        }

        int visibleBottom = visibleBottom(contentView);
        // An unchanged bottom means nothing to redo, and it stops the requestLayout below from
        // driving endless passes.
        if (visibleBottom == lastVisibleBottom){
            return;
        }

        int contentHeight = contentView.getRootView().getHeight();
        int heightDifference = contentHeight - visibleBottom;
        // The keyboard is taken as shown once it covers more than a quarter of the root view
        if (heightDifference > (contentHeight / 4)){
            // Zero means nothing saved, so the original height (MATCH_PARENT is -1) is stored on
            // the first shrink only and is not overwritten by later shrunken values.
            if (savedHeight == 0) {
                savedHeight = params.height;
            }
            params.height = contentHeight - heightDifference;
        }else{
            if (savedHeight != 0) {
                params.height = savedHeight;
                savedHeight = 0;
            }
        }
        contentView.requestLayout();
        lastVisibleBottom = visibleBottom;
    }
}

// Stand-in for the COUI widget library's panel content fragment (com.coui.appcompat.panel.COUIPanelFragment;
// not served): the fragment a COUIBottomSheetDialogFragment shows. Its view is a column of a drag
// handle (getDragView, hideDragView), a COUIToolbar (getToolbar) and a content frame (getContentView,
// id getContentResId) that subclasses fill in initView. onShow is called when the panel's dialog
// shows. setDialogOnKeyListener sets the dialog's key listener; setOutSideViewOnTouchListener takes
// the touches outside the panel.
package com.coui.appcompat.panel;

import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.coui.appcompat.toolbar.COUIToolbar;
import com.oplus.pay.R;

public class COUIPanelFragment extends Fragment {
    private View dragView;
    private COUIToolbar toolbar;
    private FrameLayout contentView;
    View.OnTouchListener outsideTouchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        dragView = new View(inflater.getContext());
        GradientDrawable handle = new GradientDrawable();
        handle.setColor(ContextCompat.getColor(inflater.getContext(), R.color.coui_color_label_quaternary));
        handle.setCornerRadius(2 * density);
        dragView.setBackground(handle);
        LinearLayout.LayoutParams handleParams = new LinearLayout.LayoutParams((int) (32 * density), (int) (4 * density));
        handleParams.gravity = Gravity.CENTER_HORIZONTAL;
        handleParams.topMargin = (int) (8 * density);
        root.addView(dragView, handleParams);
        toolbar = new COUIToolbar(inflater.getContext());
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView = new FrameLayout(inflater.getContext());
        contentView.setId(R.id.coui_panel_content);
        // The content takes the height left: all of a full-height panel, its own height otherwise.
        root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /** Fills the panel; the view is this fragment's root view. */
    public void initView(View view) {
    }

    /** Called when the panel's dialog shows. */
    public void onShow(Boolean isShowAnimation) {
    }

    public int getContentResId() {
        return R.id.coui_panel_content;
    }

    public View getContentView() {
        return contentView;
    }

    public View getDragView() {
        return dragView;
    }

    public COUIToolbar getToolbar() {
        return toolbar;
    }

    public void hideDragView() {
        if (dragView != null) {
            dragView.setVisibility(View.GONE);
        }
    }

    public void setDialogOnKeyListener(DialogInterface.OnKeyListener listener) {
        Fragment parent = getParentFragment();
        if (parent instanceof DialogFragment && ((DialogFragment) parent).getDialog() != null) {
            ((DialogFragment) parent).getDialog().setOnKeyListener(listener);
        }
    }

    public void setOutSideViewOnTouchListener(View.OnTouchListener listener) {
        outsideTouchListener = listener;
        Fragment parent = getParentFragment();
        if (parent instanceof DialogFragment && ((DialogFragment) parent).getDialog() != null) {
            View outside = ((DialogFragment) parent).getDialog().findViewById(com.google.android.material.R.id.touch_outside);
            if (outside != null) {
                outside.setOnTouchListener(listener);
            }
        }
    }
}

// Stand-in for the COUI widget library's panel dialog fragment (com.coui.appcompat.panel.COUIBottomSheetDialogFragment;
// not served): a Material BottomSheetDialogFragment whose dialog is a d_2 and whose content is one
// "main panel" fragment, shown as its child. The panel opens fully; setIsShowInMaxHeight(true) gives
// it the whole screen height; setDraggable says whether it can be dragged down. When the dialog shows,
// a COUIPanelFragment main panel gets onShow(true), and its outside-touch listener takes the touches
// outside the panel.
package com.coui.appcompat.panel;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.oplus.pay.R;

public class COUIBottomSheetDialogFragment extends BottomSheetDialogFragment {
    private Fragment mainPanel;
    private boolean showInMaxHeight;
    private boolean draggable = true;

    public void setMainPanelFragment(Fragment fragment) {
        mainPanel = fragment;
    }

    public void setIsShowInMaxHeight(boolean maxHeight) {
        showInMaxHeight = maxHeight;
        applyPanelState();
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
        applyPanelState();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        d_2 dialog = new d_2(requireContext(), getTheme());
        dialog.setOnShowListener(d -> {
            Fragment panel = getChildFragmentManager().findFragmentById(R.id.coui_panel_container);
            if (panel instanceof COUIPanelFragment) {
                ((COUIPanelFragment) panel).onShow(Boolean.TRUE);
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout panelContainer = new FrameLayout(inflater.getContext());
        panelContainer.setId(R.id.coui_panel_container);
        return panelContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null && mainPanel != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.coui_panel_container, mainPanel).commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        applyPanelState();
        Dialog dialog = getDialog();
        Fragment panel = getChildFragmentManager().findFragmentById(R.id.coui_panel_container);
        View outside = dialog == null ? null : dialog.findViewById(com.google.android.material.R.id.touch_outside);
        if (outside != null && panel instanceof COUIPanelFragment
                && ((COUIPanelFragment) panel).outsideTouchListener != null) {
            outside.setOnTouchListener(((COUIPanelFragment) panel).outsideTouchListener);
        }
    }

    private void applyPanelState() {
        if (!(getDialog() instanceof d_2)) {
            return;
        }
        d_2 dialog = (d_2) getDialog();
        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
        behavior.setDraggable(draggable);
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        View sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet != null) {
            ViewGroup.LayoutParams lp = sheet.getLayoutParams();
            int height = showInMaxHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            if (lp != null && lp.height != height) {
                lp.height = height;
                sheet.setLayoutParams(lp);
            }
        }
    }
}

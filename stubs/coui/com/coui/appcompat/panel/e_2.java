// Stand-in for the COUI widget library's panel dialog fragment (com.coui.appcompat.panel, obfuscated name
// e_2; not served): the COUIBottomSheetDialogFragment with the names the screens call: t0 sets the main
// panel fragment, s0 shows it at the full screen height, r0 says whether it can be dragged.
package com.coui.appcompat.panel;

import androidx.fragment.app.Fragment;

public class e_2 extends e {
    public void t0(Fragment fragment) {
        setMainPanelFragment(fragment);
    }

    public void s0(boolean showInMaxHeight) {
        setIsShowInMaxHeight(showInMaxHeight);
    }

    public void r0(boolean draggable) {
        setDraggable(draggable);
    }
}

// Stand-in for the COUI widget library's panel dialog fragment under its short obfuscated name
// (com.coui.appcompat.panel.e; not served): the COUIBottomSheetDialogFragment, as the screens cast to it.
package com.coui.appcompat.panel;

public class e extends COUIBottomSheetDialogFragment {
}

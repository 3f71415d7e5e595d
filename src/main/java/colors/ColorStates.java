/*
 * Builds ColorStateList objects that map view states to colors. ColorStateList takes the first
 * state set in array order that matches, so both methods put the empty catch-all set last.
 */
package colors;

import android.content.res.ColorStateList;

public class ColorStates {
    /**
     * Empty state set
     */
    private static final int[] EMPTY_STATE = new int[]{};

    /**
     * The minus sign on state_enabled means "enabled is absent", so only a disabled view matches
     * the first entry and gets disabledColor.
     */
    public static ColorStateList createSimpleStateList(int normalColor, int disabledColor) {
        int[][] states = new int[2][];
        int[] colors = new int[2];

        states[0] = new int[]{-android.R.attr.state_enabled};
        colors[0] = disabledColor;

        // The empty set matches any state, so enabled views fall through to normalColor; if it
        // came first, it would hide the disabled entry.
        states[1] = EMPTY_STATE;
        colors[1] = normalColor;
        return new ColorStateList(states, colors);
    }

    public static ColorStateList createFullStateList(int normalColor, int disableColor,
                                                     int checkedColor, int pressedColor) {
        int[][] states = new int[4][];
        int[] colors = new int[4];
        states[0] = new int[]{-android.R.attr.state_enabled};
        colors[0] = disableColor;

        // A view that is enabled, selected and pressed matches this entry before the pressed one,
        // so it shows checkedColor rather than pressedColor.
        states[1] = new int[]{android.R.attr.state_enabled, android.R.attr.state_selected};
        colors[1] = checkedColor;

        states[2] = new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed};
        colors[2] = pressedColor;

        states[3] = EMPTY_STATE;
        colors[3] = normalColor;

        return new ColorStateList(states, colors);
    }
}

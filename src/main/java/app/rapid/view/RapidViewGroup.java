/*
 * Abstract base for rapid views that hold children, adding a factory for the layout params each
 * child receives.
 */
package app.rapid.view;

import android.content.Context;

import com.heytap.nearx.dynamicui.deobfuscated.IRapidViewGroup;

import ui.layout.BaseRapidParams;

public abstract class RapidViewGroup extends BaseRapidView implements IRapidViewGroup {
    /** Params of each child view. */
    public abstract BaseRapidParams createParams(Context context);

}

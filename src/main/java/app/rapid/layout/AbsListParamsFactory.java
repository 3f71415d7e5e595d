/*
 * Supplies AbsListView.LayoutParams, created at zero width and height, as the params object for
 * its SizeParams base.
 */
package app.rapid.layout;

import android.widget.AbsListView;

import ui.layout.SizeParams;

public class AbsListParamsFactory extends SizeParams {

    @Override
    protected Object createParams() {
        return new AbsListView.LayoutParams(0, 0);
    }

    protected AbsListParamsFactory() {
        super(null);
    }

}

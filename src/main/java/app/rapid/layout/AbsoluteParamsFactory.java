/*
 * Supplies AbsoluteLayout.LayoutParams, starting at zero width, height, x and y, to a SizeParams
 * base that is built from a Context.
 */
package app.rapid.layout;

import android.content.Context;
import android.widget.AbsoluteLayout;

import ui.layout.SizeParams;

public class AbsoluteParamsFactory extends SizeParams{
    public AbsoluteParamsFactory(Context context){
        super(context);
    }

    @Override
    protected Object createParams(){
        return new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
    }
}

/*
 * Exposes the width and height stored in a View's LayoutParams as plain int getter and setter
 * pairs. Each setter writes the new value into the LayoutParams and then calls requestLayout so
 * the view takes the new size on the next layout pass. Each accessor first asks PatchProxy whether
 * a patch replaces it, and returns the patch's result when isSupported is true.
 */
package com.oplus.pay.trade;

import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.Serializable;

public class ViewWrapper implements Serializable {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Every accessor calls getLayoutParams() with no null check, so the target needs LayoutParams
     * before any getter or setter is used.
     */
    private View mTarget;

    public ViewWrapper(View target) {
        mTarget = target;
    }

    public int getHeight() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 15986, new Class[0], Integer.TYPE);
        if (proxy.isSupported) {
            return ((Integer) proxy.result).intValue();
        }
        // This is the requested layout height, not the measured one, so it can be a constant such
        // as MATCH_PARENT (-1) or WRAP_CONTENT (-2) instead of a pixel size.
        return mTarget.getLayoutParams().height;
    }

    public int getWidth() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 15984, new Class[0], Integer.TYPE);
        if (proxy.isSupported) {
            return ((Integer) proxy.result).intValue();
        }
        return mTarget.getLayoutParams().width;
    }

    public void setHeight(int height) {
        if (PatchProxy.proxy(new Object[]{new Integer(height)}, this, changeQuickRedirect, false, 15987, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        mTarget.getLayoutParams().height = height;
        // Changing the LayoutParams field alone does not resize the view; requestLayout makes the
        // view measure and lay out again with the new value.
        mTarget.requestLayout();
    }

    public void setWidth(int width) {
        if (PatchProxy.proxy(new Object[]{new Integer(width)}, this, changeQuickRedirect, false, 15985, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        mTarget.getLayoutParams().width = width;
        // As in setHeight, the new width only takes effect after this layout request.
        mTarget.requestLayout();
    }
}

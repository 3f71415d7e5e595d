/*
 * Lets scripts add or remove views and start or finish activities for a given rapid view. For each
 * call it builds a new RapidViewAdder or RapidActivity from the view's rapid ID and the view
 * itself, then delegates the work. No helper is kept between calls. A null view, or an empty
 * target or view id, makes the method return null or do nothing before any helper is created.
 */
package app.zenvanor;

import android.text.TextUtils;

import com.heytap.nearx.dynamicui.deobfuscated.IRapidView;

import app.modules.ExposedMethod;
import dynamic.bridge.DeepLinkOpener;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

import luaapi.RapidActivity;
import luaapi.RapidViewAdder;

public class RapidViewBridge implements DeepLinkOpener {
    @ExposedMethod
    public LuaValue addViewByRapidView(final IRapidView rapidView, final String targetId, final String layoutName, final Object data) {
        if (null == rapidView || TextUtils.isEmpty(targetId)) {
            return null;
        }
        // The layout name, target id and data are passed through, and the three other arguments
        // are given as null.
        return new RapidViewAdder(rapidView.getParser().getRapidID(), rapidView).add(layoutName, targetId, null, null, data, null);
    }

    @ExposedMethod
    public void finish(final IRapidView rapidView) {
        if (null == rapidView) {
            return;
        }
        // Unlike the other methods, finish needs only the view, so it checks nothing else.
        new RapidActivity(rapidView.getParser().getRapidID(), rapidView).finish();
    }

    @ExposedMethod
    public LuaValue removeViewByID(IRapidView rapidView, String viewId) {
        if (null == rapidView || TextUtils.isEmpty(viewId)) {
            return null;
        }
        return new RapidViewAdder(rapidView.getParser().getRapidID(), rapidView).remove(viewId);
    }

    @ExposedMethod
    public void startActivity(final IRapidView rapidView, final String target, final LuaTable params) {
        if (null == rapidView || TextUtils.isEmpty(target)) {
            return;
        }
        new RapidActivity(rapidView.getParser().getRapidID(), rapidView).start(target, params);
    }

    @ExposedMethod
    public void startActivityForResult(IRapidView rapidView, String target, LuaTable luaTable, int requestCode) {
        if (null == rapidView || TextUtils.isEmpty(target)) {
            return;
        }
        // The request code is passed through unchanged so that the result can be matched to this
        // request.
        new RapidActivity(rapidView.getParser().getRapidID(), rapidView).startForResult(target, luaTable, requestCode);
    }
}

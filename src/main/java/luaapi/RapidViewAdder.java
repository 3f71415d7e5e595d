package luaapi;

import android.view.ViewGroup;

import com.heytap.nearx.dynamicui.deobfuscated.IRapidActionListener;
import com.heytap.nearx.dynamicui.deobfuscated.IRapidView;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

import java.util.Map;

import app.rapid.view.RapidViewGroup;
import app.xml.RapidViewLoader;
import concurrent.executor.BackgroundExecutor;
import engine.AttributeValue;

/** Adds a layout into a view group of a loaded layout, or takes a view out, for a script. */
public class RapidViewAdder {
    private final String rapidId;
    private final IRapidView rapidView;

    public RapidViewAdder(String rapidId, IRapidView rapidView) {
        this.rapidId = rapidId;
        this.rapidView = rapidView;
    }

    /** The added layout's view, or nil when the target is no view group or the layout can't load. */
    public LuaValue add(String layoutName, String targetId, Map<String, AttributeValue> bindings,
                        IRapidActionListener listener, Object data, Class paramsClass) {
        IRapidView target = rapidView.getParser().findView(targetId);
        if (!(target instanceof RapidViewGroup)) {
            return LuaValue.NIL;
        }
        IRapidView added = RapidViewLoader.load(layoutName, BackgroundExecutor.getExecutor(), target.getView().getContext(),
                paramsClass == null ? ((RapidViewGroup) target).createParams(target.getView().getContext()).getClass() : paramsClass,
                bindings, listener == null ? rapidView.getParser().getActionListener() : listener);
        if (added == null) {
            return LuaValue.NIL;
        }
        added.setDataObject(data);
        ((ViewGroup) target.getView()).addView(added.getView(), added.getParser().getParams().getLayoutParams());
        return CoerceJavaToLua.coerce(added);
    }

    /** True when the view was found and taken out of its parent. */
    public LuaValue remove(String viewId) {
        IRapidView view = rapidView.getParser().findView(viewId);
        if (view == null || view.getView() == null || !(view.getView().getParent() instanceof ViewGroup)) {
            return LuaValue.FALSE;
        }
        ((ViewGroup) view.getView().getParent()).removeView(view.getView());
        return LuaValue.TRUE;
    }
}

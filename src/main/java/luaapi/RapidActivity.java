/*
 * Reads the context from the script's view on every call, so calls made while the view is gone do
 * nothing. start works from any context and adds a new-task flag when the context is not an
 * activity. startForResult and finish need the context to be an activity and otherwise do nothing.
 */
package luaapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.heytap.nearx.dynamicui.deobfuscated.IRapidView;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

/**
 * Screens a script opens or closes from the activity its layout shows in: the target is an activity
 * class name of the app, the table's entries go along as text extras.
 */
public class RapidActivity {
    private final String rapidId;
    private final IRapidView rapidView;

    public RapidActivity(String rapidId, IRapidView rapidView) {
        this.rapidId = rapidId;
        this.rapidView = rapidView;
    }

    private Context context() {
        return rapidView.getView() == null ? null : rapidView.getView().getContext();
    }

    private Intent intent(Context context, String target, LuaTable params) {
        Intent intent = new Intent().setClassName(context, target);
        if (params != null) {
            // Walks the Lua table with next(), starting from nil and stopping when next returns a
            // nil key. Each key and value is turned into its Lua string form, so a number value 3
            // is sent as the text extra "3".
            for (LuaValue key = params.next(LuaValue.NIL).arg1(); !key.isnil(); key = params.next(key).arg1()) {
                intent.putExtra(key.tojstring(), params.get(key).tojstring());
            }
        }
        return intent;
    }

    public void start(String target, LuaTable params) {
        Context context = context();
        if (context == null) {
            return;
        }
        Intent intent = intent(context, target, params);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Only from an activity. */
    public void startForResult(String target, LuaTable params, int requestCode) {
        Context context = context();
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent(context, target, params), requestCode);
        }
    }

    public void finish() {
        if (context() instanceof Activity) {
            ((Activity) context()).finish();
        }
    }
}

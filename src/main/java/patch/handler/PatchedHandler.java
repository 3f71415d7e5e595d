/*
 * Overrides applyAttribute so that each call is first offered to PatchProxy. When the proxy
 * reports a supported patch, the method returns there. Otherwise the parent
 * ViewGroupAttributeHandler applies the attribute unchanged.
 */
package patch.handler;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import engine.AttributeValue;
import app.view.AttributeContext;
import app.view.ViewGroupAttributeHandler;

public class PatchedHandler extends ViewGroupAttributeHandler {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void applyAttribute(String prop, AttributeContext ctx, Object view,AttributeValue value){
        if (PatchProxy.proxy(new Object[]{prop, ctx, view, value}, this, changeQuickRedirect, false, 5479,
                new Class[]{String.class, AttributeContext.class, Object.class, AttributeValue.class},
                void.class).isSupported) {
            // Returning before super means a supported patch fully replaces the attribute
            // handling.
            return;
        }
        super.applyAttribute(prop, ctx, view, value);
    }

}

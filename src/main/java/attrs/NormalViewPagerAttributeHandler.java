/*
 * Sets ViewPager page caching and spacing after the parent group handler has applied the common
 * attributes.
 */
package attrs;

import androidx.viewpager.widget.ViewPager;

import app.view.AttributeContext;
import app.view.ViewGroupAttributeHandler;
import engine.AttributeValue;

/** "offscreenpagelimit" and "pagemargin" (dip) of a ViewPager. */
public class NormalViewPagerAttributeHandler extends ViewGroupAttributeHandler {
    @Override
    protected void applyAttribute(String attributeName, AttributeContext context, Object view, AttributeValue value) {
        super.applyAttribute(attributeName, context, view, value);
        // offscreenpagelimit is passed through as an int, while pagemargin is converted from dip
        // to pixels by DimensionUtil.dip2px using the pager's own context.
        if ("offscreenpagelimit".equals(attributeName)) {
            ((ViewPager) view).setOffscreenPageLimit(value.getInt());
        } else if ("pagemargin".equals(attributeName)) {
            ((ViewPager) view).setPageMargin(app.util4.DimensionUtil.dip2px(((ViewPager) view).getContext(), value.getFloat()));
        }
    }
}

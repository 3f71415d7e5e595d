/*
 * Applies three ViewGroup attributes, keyed by lowercase name, to a view object after first
 * passing each attribute to the parent handler. Descendant focusability is chosen from a string
 * value, and the two clip flags take booleans.
 */
package app.view;

import android.view.ViewGroup;

import engine.AttributeValue;

public class ViewGroupAttributeHandler extends AttributeHandler
{

  public ViewGroupAttributeHandler()
  {
  }

  /**
   * Assumes view is a ViewGroup; any other type throws ClassCastException.
   */
  private void applyClipChildren(AttributeContext attributecontext, Object view, AttributeValue attributevalue)
  {
    ((ViewGroup)view).setClipChildren(attributevalue.getBoolean());
  }

  private void applyClipToPadding(AttributeContext attributecontext, Object view, AttributeValue attributevalue)
  {
    ((ViewGroup)view).setClipToPadding(attributevalue.getBoolean());
  }

  private void applyDescendantFocusability(AttributeContext attributecontext, Object view, AttributeValue attributevalue)
  {
    // Matching ignores case. Any other value leaves focusability
    // unchanged.
    if(attributevalue.getString().compareToIgnoreCase("beforedescendants") == 0)
      ((ViewGroup)view).setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    // The three checks are independent and call getString() each time, and at most one of them can
    // match.
    if(attributevalue.getString().compareToIgnoreCase("afterdescendants") == 0)
      ((ViewGroup)view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    if(attributevalue.getString().compareToIgnoreCase("blocksdescendants") == 0)
      ((ViewGroup)view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
  }

  @Override
  protected void applyAttribute(String attributeName, AttributeContext attributecontext, Object view, AttributeValue attributevalue)
  {
    // The parent handler sees every attribute first, including these three, and the switch then
    // adds the ViewGroup setters.
    super.applyAttribute(attributeName, attributecontext, view, attributevalue);
    // Names must match exactly in lowercase, and anything else falls through with no effect here.
    // A null attributeName throws NullPointerException.
    switch (attributeName) {
      case "descendantfocusability":
        applyDescendantFocusability(attributecontext, view, attributevalue);
        break;
      case "clipchildren" : applyClipChildren(attributecontext, view, attributevalue);
      break;
      case "cliptopadding" : applyClipToPadding(attributecontext, view, attributevalue);
      break;
    }
  }
}

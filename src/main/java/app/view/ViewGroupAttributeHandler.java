package app.view;

import android.view.ViewGroup;

import engine.AttributeValue;

public class ViewGroupAttributeHandler extends AttributeHandler
{

  public ViewGroupAttributeHandler()
  {
  }

  /**
   * Assumes obj is a ViewGroup; any other type throws ClassCastException.
   */
  private void applyClipChildren(AttributeContext attributecontext, Object obj, AttributeValue attributevalue)
  {
    ((ViewGroup)obj).setClipChildren(attributevalue.getBoolean());
  }

  private void applyClipToPadding(AttributeContext attributecontext, Object obj, AttributeValue attributevalue)
  {
    ((ViewGroup)obj).setClipToPadding(attributevalue.getBoolean());
  }

  private void applyDescendantFocusability(AttributeContext attributecontext, Object obj, AttributeValue attributevalue)
  {
    // Matching ignores case. Any other value leaves focusability
    // unchanged.
    if(attributevalue.getString().compareToIgnoreCase("beforedescendants") == 0)
      ((ViewGroup)obj).setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    if(attributevalue.getString().compareToIgnoreCase("afterdescendants") == 0)
      ((ViewGroup)obj).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    if(attributevalue.getString().compareToIgnoreCase("blocksdescendants") == 0)
      ((ViewGroup)obj).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
  }

  @Override
  protected void applyAttribute(String s, AttributeContext attributecontext, Object obj, AttributeValue attributevalue)
  {
    // Base attributes are applied first; the switch is case-sensitive, so names must arrive
    // lowercase.
    super.applyAttribute(s, attributecontext, obj, attributevalue);
    switch (s) {
      case "descendantfocusability":
        applyDescendantFocusability(attributecontext, obj, attributevalue);
        break;
      case "clipchildren" : applyClipChildren(attributecontext, obj, attributevalue);
      break;
      case "cliptopadding" : applyClipToPadding(attributecontext, obj, attributevalue);
      break;
    }
  }
}

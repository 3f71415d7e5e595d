package attrs;

/** A button takes the text attributes. */
public class ButtonAttributeHandler extends TextViewAttributeHandler {
}

/*
 * Wraps a raw attribute value and reads null as the empty string; the no-argument form holds an
 * empty value.
 */
package engine;

/** Value of a dynamic-view attribute as written (text or object), read in the type a handler needs. */
public class AttributeValue {
    private final Object value;

    public AttributeValue() {
        this("");
    }

    public AttributeValue(Object value) {
        this.value = value;
    }

    public boolean isEmpty() {
        return getString().isEmpty();
    }

    public String getString() {
        return value == null ? "" : value.toString();
    }

    public int getInt() {
        try {
            return Integer.parseInt(getString().trim());
        } catch (NumberFormatException e) {
            // Falls back to the float reading, so "12.7" gives 12; text that is no number gives 0.
            return (int) getFloat();
        }
    }

    public float getFloat() {
        try {
            return Float.parseFloat(getString().trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public boolean getBoolean() {
        String s = getString().trim();
        // Only "true" in any case or "1" count as true; "yes" or "2" are false.
        return s.equalsIgnoreCase("true") || s.equals("1");
    }
}

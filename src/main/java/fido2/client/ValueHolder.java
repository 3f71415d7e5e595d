package fido2.client;

/**
 * Base class for simple types that only hold one value.
 *
 * @param <T> value.
 */
public abstract class ValueHolder<T> {
    /**
     * The reference is fixed at construction, though the object it points to may still change.
     */
    public final T value;

    /**
     * Constructor.
     *
     * @param value the held value.
     */
    public ValueHolder(T value) {
        this.value = value;
    }
}

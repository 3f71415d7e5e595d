/*
 * Converts objects to bytes and back; deserialize takes the target class and an instance.
 */
package serial.protostuff;

public interface Serializer {

    <T> byte[] serialize(final T data);

    <T> T deserialize(final byte[] data, final Class<T> clazz, T instance);

}

/*
 * Caches protostuff runtime schemas per class in a static concurrent map. It builds a schema with
 * RuntimeSchema on the first request for a class and returns the stored one on later requests.
 */
package serial.protostuff;

import io.protostuff.Schema;
import io.protostuff.runtime.RuntimeSchema;

import java.util.concurrent.ConcurrentHashMap;

public class SchemaCache {

    private static ConcurrentHashMap<Class<?>, Schema<?>> schemas = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> Schema<T> getSchema(Class<T> clazz) {
        Schema schema = schemas.get(clazz);

        if (schema == null) {

            schema = RuntimeSchema.getSchema(clazz);
            schemas.put(clazz, schema);
        }
        return schema;
    }
}

/*
 * Turns values into Java serialized bytes and back; toRecord ignores mode, and each read
 * deserializes a new object.
 */
package app.cache.converter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import app.cache.entry.CacheEntry;

/**
 * Stores serializable objects in their Java serialized form and gives back a new object on read.
 */
public class ObjectCacheConverter extends CacheConverter {
    @Override
    public CacheEntry toRecord(Object value, int mode) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            // A value that cannot be serialized fails here, so nothing reaches the cache.
            throw new IllegalArgumentException(e);
        }
        return new CacheEntry(bytes.toByteArray());
    }

    @Override
    public Object fromRecord(CacheEntry cacheEntry) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cacheEntry.getData()))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Corrupt bytes or a class that cannot be loaded surface from get as
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}

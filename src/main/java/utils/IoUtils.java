package utils;

import java.io.Closeable;

/** Closing streams whose close failures don't matter. */
public final class IoUtils {
    private IoUtils() {
    }

    /** A null or failing closeable is passed over. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}

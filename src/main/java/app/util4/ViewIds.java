/*
 * Produces unique view ids as decimal strings. On API 17 and above it uses View.generateViewId. On
 * older devices it uses its own atomic counter, which starts at 1.
 */
package app.util4;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIds {
    public static String getViewIdString() {
        return Integer.toString(IdGenerator.nextId());
    }

    private static class IdGenerator {
        private static final AtomicInteger counter = new AtomicInteger(1);

        @SuppressLint({"NewApi"})
        public static int nextId() {
            // View.generateViewId first appeared in API 17 (JELLY_BEAN_MR1), so older releases
            // need the local counter.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // retry until the compare-and-set succeeds; ids wrap back to 1 after 16777215
                while (true) {
                    int current = counter.get();
                    int next = current + 1;
                    if (next > 16777215) {
                        next = 1;
                    }
                    if (counter.compareAndSet(current, next)) {
                        return current;
                    }
                }
            }
            return View.generateViewId();
        }
    }
}

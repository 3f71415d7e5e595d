/*
 * Callback taking a view and its bounds before a position change.
 */
package listeners;

import android.view.View;

public interface ViewPositionListener {
    void onPositionChanged(View v, int oldLeft, int oldTop, int oldRight, int oldBottom);
}

/*
 * Callback receiving a view's text along with the start, before and after counts.
 */
package listeners;

import android.view.View;

public interface ViewTextListener {
    void onTextChanged(View view, final CharSequence text,
                       final int start, final int before, final int after);

}

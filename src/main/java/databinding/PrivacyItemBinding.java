/*
 * Wraps the inflated privacy-term row so callers get its root view; inflate is the only way to
 * build one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.pay.R;

/** Typed access to a privacy-term row (opay_ft_settings_privacy_item); the adapter looks its views up by id. */
public final class PrivacyItemBinding {
    @NonNull
    private final View rootView;

    private PrivacyItemBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static PrivacyItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, so the row itself comes back rather than the parent; when
        // attachToParent is true the row is added afterwards, which needs a non-null parent.
        View root = inflater.inflate(R.layout.opay_ft_settings_privacy_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new PrivacyItemBinding(root);
    }
}

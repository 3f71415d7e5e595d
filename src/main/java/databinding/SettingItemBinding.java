/*
 * Wraps the inflated settings row so callers get its root view; the private constructor leaves
 * inflate as the only way to build one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.pay.R;

/** Typed access to a settings list row (opay_ft_settings_setting_item); the adapter looks its views up by id. */
public final class SettingItemBinding {
    @NonNull
    private final View rootView;

    private SettingItemBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches here, so the returned view is the row rather than its parent;
        // attachToParent then adds it by hand and needs a non-null parent.
        View root = inflater.inflate(R.layout.opay_ft_settings_setting_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new SettingItemBinding(root);
    }
}

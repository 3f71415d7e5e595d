/*
 * Binds the agreement line under a given root: bind finds the protocol text view and keeps it
 * together with the root.
 */
package pay.bank.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oplus.pay.R;

import androidx.viewbinding.ViewBindings;

/** Typed access to the agreement line (ll_protocol) of the card info form. */
public final class ProtocolBinding {
    @NonNull
    public final TextView protocolText;
    @NonNull
    private final View rootView;

    private ProtocolBinding(@NonNull View rootView, @NonNull TextView protocolText) {
        this.rootView = rootView;
        this.protocolText = protocolText;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ProtocolBinding bind(@NonNull View rootView) {
        TextView protocolText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_protocol);
        // A root without the tv_protocol child fails here with a NullPointerException naming that
        // id, so no binding is ever built with a null protocolText.
        if (protocolText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.tv_protocol)));
        }
        return new ProtocolBinding(rootView, protocolText);
    }
}

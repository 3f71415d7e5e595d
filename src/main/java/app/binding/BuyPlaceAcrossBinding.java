/*
 * Wraps the across-screen buy-place layout. inflate creates the view tree, and the constructor
 * looks up the content container and the voucher view stub once by id, so callers reuse these
 * references instead of searching again.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.pay.R;

/** View binding of opay_ft_trade_center_buy_place_across (AcrossBuyPlaceFragment). */
public final class BuyPlaceAcrossBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final ViewStub vouVipAcrossStub;

    private BuyPlaceAcrossBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.contentLayout = rootView.findViewById(R.id.content_layout);
        this.vouVipAcrossStub = rootView.findViewById(R.id.vou_vip_across_stub);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BuyPlaceAcrossBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.opay_ft_trade_center_buy_place_across, parent, attachToParent);
        // When attaching, inflate returns parent rather than the new view, so the root is taken as
        // parent's last child. parent must then be non-null, and the root must be a LinearLayout
        // for the cast.
        return new BuyPlaceAcrossBinding((LinearLayout) (attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : root));
    }
}

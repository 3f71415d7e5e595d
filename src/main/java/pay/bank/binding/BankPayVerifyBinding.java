/*
 * Binds the bank payment verification dialog layout, a ScrollView root, into typed references for
 * the reget button, the code input, the mobile number text and an inner root layout. inflate
 * creates the tree and hands it to bind. bind demands five child views in a fixed order and throws
 * on the first absent one. The PatchProxy redirect in changeQuickRedirect is offered each static
 * call before the method's own body runs.
 */
package pay.bank.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coui.appcompat.edittext.COUICodeInputView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

import androidx.viewbinding.ViewBindings;

public final class BankPayVerifyBinding {
    public static ChangeQuickRedirect changeQuickRedirect;
    @NonNull
    public final TextView payMobile;
    @NonNull
    public final TextView regetButton;
    /**
     * Inner view found under root_layout, separate from the ScrollView that getRoot returns.
     */
    @NonNull
    public final View rootLayout;
    @NonNull
    private final ScrollView rootView;
    @NonNull
    public final COUICodeInputView smsVerifyCodeView;

    /**
     * bind looks up errMsg and requires it to exist, but the constructor keeps no reference to it.
     */
    private BankPayVerifyBinding(@NonNull ScrollView rootView2, @NonNull TextView regetButton2, @NonNull TextView errMsg, @NonNull View rootLayout2, @NonNull COUICodeInputView smsVerifyCodeView2, @NonNull TextView payMobile2) {
        this.rootView = rootView2;
        this.regetButton = regetButton2;
        this.rootLayout = rootLayout2;
        this.smsVerifyCodeView = smsVerifyCodeView2;
        this.payMobile = payMobile2;
    }

    @NonNull
    public ScrollView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static BankPayVerifyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        Object[] objArr = {inflater, parent, new Byte(attachToParent ? (byte) 1 : (byte) 0)};
        PatchProxyResult result = PatchProxy.proxy(objArr, null, changeQuickRedirect, true, 526, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, BankPayVerifyBinding.class);
        if (result.isSupported) {
            return (BankPayVerifyBinding) result.result;
        }
        // The root is inflated unattached; parent, if given, only shapes the layout params, and
        // attachToParent true with a null parent throws NullPointerException in addView.
        View root = inflater.inflate(R.layout.opay_channel_bank_dialog_bank_pay_verify, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BankPayVerifyBinding bind(@NonNull View rootView2) {
        // id is seeded with btn_reget and replaced by each failing lookup, so the throw reports
        // the first ID that is missing.
        int id = R.id.btn_reget;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{rootView2}, null, changeQuickRedirect, true, 527, new Class[]{View.class}, BankPayVerifyBinding.class);
        if (result.isSupported) {
            return (BankPayVerifyBinding) result.result;
        }
        // The order is btn_reget, errMsg, root_layout, smsVerifyCodeView, tv_pay_mobile; if errMsg
        // and tv_pay_mobile are both gone, only errMsg is reported.
        TextView regetButton2 = (TextView) ViewBindings.findChildViewById(rootView2, R.id.btn_reget);
        if (regetButton2 == null) {
            id = R.id.btn_reget;
        } else {
            TextView errMsg = (TextView) ViewBindings.findChildViewById(rootView2, R.id.errMsg);
            if (errMsg == null) {
                id = R.id.errMsg;
            } else {
                View rootLayout2 = ViewBindings.findChildViewById(rootView2, R.id.root_layout);
                if (rootLayout2 == null) {
                    id = R.id.root_layout;
                } else {
                    COUICodeInputView smsVerifyCodeView2 = (COUICodeInputView) ViewBindings.findChildViewById(rootView2, R.id.smsVerifyCodeView);
                    if (smsVerifyCodeView2 == null) {
                        id = R.id.smsVerifyCodeView;
                    } else {
                        TextView payMobile2 = (TextView) ViewBindings.findChildViewById(rootView2, R.id.tv_pay_mobile);
                        if (payMobile2 != null) {
                            // The inflated root must be a ScrollView; any other root type fails
                            // this cast with ClassCastException.
                            return new BankPayVerifyBinding((ScrollView) rootView2, regetButton2, errMsg, rootLayout2, smsVerifyCodeView2, payMobile2);
                        }
                        id = R.id.tv_pay_mobile;
                    }
                }
            }
        }
        // The message carries the full resource name of the stored ID.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView2.getResources().getResourceName(id)));
    }
}

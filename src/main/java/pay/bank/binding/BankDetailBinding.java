/*
 * Turns the inflated bank detail layout into a holder of typed view references: a delete button, a
 * logo, the name, number and type texts, an OS tip text, and the title and bank info views.
 * inflate creates the view tree and passes its root to bind. bind resolves each child by ID in a
 * fixed chain and throws with the first ID it cannot find. Each static method first gives the
 * PatchProxy redirect in changeQuickRedirect the chance to supply the result.
 */
package pay.bank.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.coui.appcompat.button.COUIButton;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

import androidx.viewbinding.ViewBindings;

public final class BankDetailBinding {
    /**
     * inflate and bind consult this before their own logic; when the proxy reports a call as
     * supported, its result is returned instead.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    @NonNull
    public final ImageView bankLogo;
    @NonNull
    public final TextView bankName;
    @NonNull
    public final TextView bankNum;
    @NonNull
    public final TextView bankType;
    @NonNull
    public final COUIButton deleteButton;
    /**
     * Holds the view found under rl_bank_info.
     */
    @NonNull
    public final View bankInfo;
    @NonNull
    public final View layoutTitle;
    @NonNull
    public final TextView osTip;
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * bind must find childConstraintLayout to succeed, but no field keeps it; the parameter order
     * follows the lookup order in bind, not the field order.
     */
    private BankDetailBinding(@NonNull ConstraintLayout rootView2, @NonNull COUIButton deleteButton2, @NonNull ConstraintLayout childConstraintLayout, @NonNull ImageView bankLogo2, @NonNull View layoutTitle2, @NonNull View bankInfo2, @NonNull TextView bankName2, @NonNull TextView bankNum2, @NonNull TextView bankType2, @NonNull TextView osTip2) {
        this.rootView = rootView2;
        this.deleteButton = deleteButton2;
        this.bankLogo = bankLogo2;
        this.bankInfo = bankInfo2;
        this.layoutTitle = layoutTitle2;
        this.bankName = bankName2;
        this.bankNum = bankNum2;
        this.bankType = bankType2;
        this.osTip = osTip2;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static BankDetailBinding inflate(@NonNull LayoutInflater inflater) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{inflater}, null, changeQuickRedirect, true, 517, new Class[]{LayoutInflater.class}, BankDetailBinding.class);
        if (result.isSupported) {
            return (BankDetailBinding) result.result;
        }
        // Delegates with a null parent and no attachment, so the caller gets a detached tree to
        // place itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BankDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The attach flag reaches PatchProxy as a Byte of 1 or 0, while the matching entry in the
        // type array stays Boolean.TYPE.
        Object[] objArr = {inflater, parent, new Byte(attachToParent ? (byte) 1 : (byte) 0)};
        PatchProxyResult result = PatchProxy.proxy(objArr, null, changeQuickRedirect, true, 518, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, BankDetailBinding.class);
        if (result.isSupported) {
            return (BankDetailBinding) result.result;
        }
        // The tree is always inflated unattached, so it is attached only on request, through
        // parent.addView; a true flag with a null parent throws NullPointerException there.
        View root = inflater.inflate(R.layout.opay_channel_bank_activity_bank_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BankDetailBinding bind(@NonNull View rootView2) {
        // id starts at btn_del, and whichever lookup fails overwrites it, so when the throw below
        // is reached it names the first missing view.
        int id = R.id.btn_del;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{rootView2}, null, changeQuickRedirect, true, 519, new Class[]{View.class}, BankDetailBinding.class);
        if (result.isSupported) {
            return (BankDetailBinding) result.result;
        }
        // Nine lookups search beneath rootView2, each nested in the success branch of the one
        // before. If tv_bank_name and tv_os_tip are both absent, only tv_bank_name is reported,
        // because the chain stops there.
        COUIButton deleteButton2 = (COUIButton) ViewBindings.findChildViewById(rootView2, R.id.btn_del);
        if (deleteButton2 == null) {
            id = R.id.btn_del;
        } else {
            ConstraintLayout childConstraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView2, R.id.chlid_constraintLayout);
            if (childConstraintLayout == null) {
                id = R.id.chlid_constraintLayout;
            } else {
                ImageView bankLogo2 = (ImageView) ViewBindings.findChildViewById(rootView2, R.id.iv_bank_logo);
                if (bankLogo2 == null) {
                    id = R.id.iv_bank_logo;
                } else {
                    View layoutTitle2 = ViewBindings.findChildViewById(rootView2, R.id.layout_title);
                    if (layoutTitle2 == null) {
                        id = R.id.layout_title;
                    } else {
                        View rlBankInfo = ViewBindings.findChildViewById(rootView2, R.id.rl_bank_info);
                        if (rlBankInfo == null) {
                            id = R.id.rl_bank_info;
                        } else {
                            TextView bankName2 = (TextView) ViewBindings.findChildViewById(rootView2, R.id.tv_bank_name);
                            if (bankName2 == null) {
                                id = R.id.tv_bank_name;
                            } else {
                                TextView bankNum2 = (TextView) ViewBindings.findChildViewById(rootView2, R.id.tv_bank_num);
                                if (bankNum2 == null) {
                                    id = R.id.tv_bank_num;
                                } else {
                                    TextView bankType2 = (TextView) ViewBindings.findChildViewById(rootView2, R.id.tv_bank_type);
                                    if (bankType2 == null) {
                                        id = R.id.tv_bank_type;
                                    } else {
                                        TextView osTip2 = (TextView) ViewBindings.findChildViewById(rootView2, R.id.tv_os_tip);
                                        if (osTip2 != null) {
                                            // This line is reached only when all nine views were
                                            // found; the root is cast to ConstraintLayout, so a
                                            // layout with another root type fails here with
                                            // ClassCastException.
                                            return new BankDetailBinding((ConstraintLayout) rootView2, deleteButton2, childConstraintLayout, bankLogo2, layoutTitle2, rlBankInfo, bankName2, bankNum2, bankType2, osTip2);
                                        }
                                        id = R.id.tv_os_tip;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the stored ID into its full resource name for the message, and
        // this throw is the only exit for a missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView2.getResources().getResourceName(id)));
    }
}

/*
 * Builds typed references for the bank info verification layout. Its LinearLayout root holds a
 * next button, a bank list, a scroll view, a title block with the card's logo, name, number and
 * type, and an included protocol section bound through ProtocolBinding. inflate creates the tree
 * and hands it to bind, which walks a nested chain of ID lookups. bind either returns a complete
 * binding or throws a NullPointerException with the first absent ID. Both entry points first give
 * the PatchProxy redirect held in changeQuickRedirect the chance to answer the call.
 */
package pay.bank.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.COUIRecyclerView;

import com.coui.appcompat.button.COUIButton;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

import androidx.viewbinding.ViewBindings;

public final class BankInfoVerifyBinding {
    public static ChangeQuickRedirect changeQuickRedirect;
    @NonNull
    public final COUIRecyclerView bankList;
    @NonNull
    public final COUIButton nextButton;
    @NonNull
    public final View layoutTitle;
    /**
     * Nested binding for the view included under ll_protocol; ProtocolBinding.bind creates it
     * while this class's bind runs.
     */
    @NonNull
    public final ProtocolBinding protocol;
    @NonNull
    public final NestedScrollView scrollView;
    @NonNull
    public final ImageView titleBankLogo;
    @NonNull
    public final TextView titleBankName;
    @NonNull
    public final TextView titleBankNum;
    @NonNull
    public final TextView titleBankType;
    /**
     * The RelativeLayout taken from the rl_title_bangk_title ID.
     */
    @NonNull
    public final RelativeLayout titleLayout;
    @NonNull
    private final LinearLayout rootView;

    /**
     * bind demands footLayout and llBankContent, but they are only passed through here and not
     * stored; each of the other views lands in a public final field.
     */
    private BankInfoVerifyBinding(@NonNull LinearLayout rootView2, @NonNull COUIButton nextButton2, @NonNull LinearLayout footLayout, @NonNull ImageView titleBankLogo2, @NonNull View layoutTitle, @NonNull LinearLayout llBankContent, @NonNull ProtocolBinding protocol2, @NonNull COUIRecyclerView bankList2, @NonNull RelativeLayout titleLayout2, @NonNull NestedScrollView scrollView2, @NonNull TextView titleBankName2, @NonNull TextView titleBankNum2, @NonNull TextView titleBankType2) {
        this.rootView = rootView2;
        this.nextButton = nextButton2;
        this.titleBankLogo = titleBankLogo2;
        this.layoutTitle = layoutTitle;
        this.protocol = protocol2;
        this.bankList = bankList2;
        this.titleLayout = titleLayout2;
        this.scrollView = scrollView2;
        this.titleBankName = titleBankName2;
        this.titleBankNum = titleBankNum2;
        this.titleBankType = titleBankType2;
    }

    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Callers state both the parent and the attachment flag; passing null and false gives a
     * detached tree without layout params derived from a parent.
     */
    @NonNull
    public static BankInfoVerifyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The boolean is boxed as a Byte, 1 for true and 0 for false, to fill the Object[] that
        // PatchProxy receives along with the declared parameter types.
        Object[] objArr = {inflater, parent, new Byte(attachToParent ? (byte) 1 : (byte) 0)};
        PatchProxyResult result = PatchProxy.proxy(objArr, null, changeQuickRedirect, true, 530, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, BankInfoVerifyBinding.class);
        if (result.isSupported) {
            return (BankInfoVerifyBinding) result.result;
        }
        // Inflation never attaches by itself: parent only supplies layout params, and the addView
        // below does the attaching, which throws NullPointerException if attachToParent is true
        // while parent is null.
        View root = inflater.inflate(R.layout.opay_channel_bank_fragment_bank_info_verfiy, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BankInfoVerifyBinding bind(@NonNull View rootView2) {
        // id is seeded with the first ID in the chain, and each failing branch replaces it, so the
        // exception below names the exact missing view.
        int id = R.id.bank_verify_next;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{rootView2}, null, changeQuickRedirect, true, 531, new Class[]{View.class}, BankInfoVerifyBinding.class);
        if (result.isSupported) {
            return (BankInfoVerifyBinding) result.result;
        }
        // The lookups run in this order: bank_verify_next, foot_layout, iv_title_bank_logo,
        // layout_title, ll_bank_content, ll_protocol, lv_bank_list, rl_title_bangk_title,
        // scroll_view, then the three title texts. A layout missing both lv_bank_list and
        // scroll_view reports only lv_bank_list.
        COUIButton nextButton2 = (COUIButton) ViewBindings.findChildViewById(rootView2, R.id.bank_verify_next);
        if (nextButton2 == null) {
            id = R.id.bank_verify_next;
        } else {
            LinearLayout footLayout = (LinearLayout) ViewBindings.findChildViewById(rootView2, R.id.foot_layout);
            if (footLayout == null) {
                id = R.id.foot_layout;
            } else {
                ImageView titleBankLogo2 = (ImageView) ViewBindings.findChildViewById(rootView2, R.id.iv_title_bank_logo);
                if (titleBankLogo2 == null) {
                    id = R.id.iv_title_bank_logo;
                } else {
                    View layoutTitle = ViewBindings.findChildViewById(rootView2, R.id.layout_title);
                    if (layoutTitle == null) {
                        id = R.id.layout_title;
                    } else {
                        LinearLayout llBankContent = (LinearLayout) ViewBindings.findChildViewById(rootView2, R.id.ll_bank_content);
                        if (llBankContent == null) {
                            id = R.id.ll_bank_content;
                        } else {
                            View llProtocol = ViewBindings.findChildViewById(rootView2, R.id.ll_protocol);
                            if (llProtocol == null) {
                                id = R.id.ll_protocol;
                            } else {
                                // The protocol view is handed to ProtocolBinding.bind as soon as
                                // it is found, before lv_bank_list and the later views are
                                // checked, so anything that call throws surfaces ahead of a
                                // missing view further down this chain.
                                ProtocolBinding protocol2 = ProtocolBinding.bind(llProtocol);
                                COUIRecyclerView bankList2 = (COUIRecyclerView) ViewBindings.findChildViewById(rootView2, R.id.lv_bank_list);
                                if (bankList2 == null) {
                                    id = R.id.lv_bank_list;
                                } else {
                                    RelativeLayout titleLayout2 = (RelativeLayout) ViewBindings.findChildViewById(rootView2, R.id.rl_title_bangk_title);
                                    if (titleLayout2 == null) {
                                        id = R.id.rl_title_bangk_title;
                                    } else {
                                        NestedScrollView scrollView2 = (NestedScrollView) ViewBindings.findChildViewById(rootView2, R.id.scroll_view);
                                        if (scrollView2 == null) {
                                            id = R.id.scroll_view;
                                        } else {
                                            TextView titleBankName2 = (TextView) ViewBindings.findChildViewById(rootView2, R.id.tv_title_bank_name);
                                            if (titleBankName2 == null) {
                                                id = R.id.tv_title_bank_name;
                                            } else {
                                                TextView titleBankNum2 = (TextView) ViewBindings.findChildViewById(rootView2, R.id.tv_title_bank_num);
                                                if (titleBankNum2 == null) {
                                                    id = R.id.tv_title_bank_num;
                                                } else {
                                                    TextView titleBankType2 = (TextView) ViewBindings.findChildViewById(rootView2, R.id.tv_title_bank_type);
                                                    if (titleBankType2 != null) {
                                                        // Twelve child views have been found by this point;
                                                        // the root is cast to LinearLayout, so a layout
                                                        // whose root is another type throws
                                                        // ClassCastException here.
                                                        return new BankInfoVerifyBinding((LinearLayout) rootView2, nextButton2, footLayout, titleBankLogo2, layoutTitle, llBankContent, protocol2, bankList2, titleLayout2, scrollView2, titleBankName2, titleBankNum2, titleBankType2);
                                                    }
                                                    id = R.id.tv_title_bank_type;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The message is built from the full resource name of whichever ID was stored last.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView2.getResources().getResourceName(id)));
    }
}

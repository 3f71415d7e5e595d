/*
 * Holds typed references into the bank card number entry layout: a next button, a COUI card input
 * for the number and a marquee tips view, all under a ConstraintLayout root. inflate builds the
 * tree and calls bind. bind requires eight child views, keeps three of them, and throws with the
 * first ID it cannot find. Before either method does its own work, the PatchProxy redirect stored
 * in changeQuickRedirect is offered the call.
 */
package pay.bank.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.coui.appcompat.button.COUIButton;
import com.coui.appcompat.edittext.COUICardSingleInputView;
import com.coui.appcompat.grid.COUIPercentWidthFrameLayout;
import com.coui.appcompat.tips.marquee.COUIMarqueeTopTips;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

import androidx.viewbinding.ViewBindings;

public final class BankNoInputBinding {
    public static ChangeQuickRedirect changeQuickRedirect;
    @NonNull
    public final COUIButton nextButton;
    /**
     * Card input taken from the et_bank_num ID.
     */
    @NonNull
    public final COUICardSingleInputView bankNumInput;
    /**
     * Marquee tips view taken from the top_scroll ID.
     */
    @NonNull
    public final COUIMarqueeTopTips topTips;
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * bind requires the two hint texts, the title view and the two percent-width frames, but the
     * constructor drops them; only nextButton, bankNumInput and topTips remain as fields.
     */
    private BankNoInputBinding(@NonNull ConstraintLayout rootView2, @NonNull COUIButton nextButton2, @NonNull COUICardSingleInputView bankNumInput2, @NonNull TextView hintAddBankCardSecondTitle2, @NonNull TextView hintAddBankCardTitle2, @NonNull View layoutTitle, @NonNull COUIPercentWidthFrameLayout topEtBankNum2, @NonNull COUIPercentWidthFrameLayout topNoticeBank2, @NonNull COUIMarqueeTopTips topTips2) {
        this.rootView = rootView2;
        this.nextButton = nextButton2;
        this.bankNumInput = bankNumInput2;
        this.topTips = topTips2;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Passing null and false returns an unattached tree; passing a parent with true adds the root
     * to that parent before binding.
     */
    @NonNull
    public static BankNoInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // PatchProxy takes the arguments as objects, so the flag travels as Byte 1 or 0, while the
        // type list still declares Boolean.TYPE.
        Object[] objArr = {inflater, parent, new Byte(attachToParent ? (byte) 1 : (byte) 0)};
        PatchProxyResult result = PatchProxy.proxy(objArr, null, changeQuickRedirect, true, 534, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, BankNoInputBinding.class);
        if (result.isSupported) {
            return (BankNoInputBinding) result.result;
        }
        // The inflater is told not to attach, so the root is attached at most once, through
        // addView; with attachToParent true and a null parent, that call throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.opay_channel_bank_fragment_bank_no_input, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BankNoInputBinding bind(@NonNull View rootView2) {
        // id starts as bank_input_next, and the first failing lookup reassigns it, so the message
        // below names the view that is actually missing.
        int id = R.id.bank_input_next;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{rootView2}, null, changeQuickRedirect, true, 535, new Class[]{View.class}, BankNoInputBinding.class);
        if (result.isSupported) {
            return (BankNoInputBinding) result.result;
        }
        // The lookups run bank_input_next, et_bank_num, the second title hint, the title hint,
        // layout_title, top_et_bank_num, top_notice_bank, then top_scroll. Each runs only if all
        // before it succeeded, so a layout lacking both et_bank_num and top_scroll reports
        // et_bank_num.
        COUIButton nextButton2 = (COUIButton) ViewBindings.findChildViewById(rootView2, R.id.bank_input_next);
        if (nextButton2 == null) {
            id = R.id.bank_input_next;
        } else {
            COUICardSingleInputView bankNumInput2 = (COUICardSingleInputView) ViewBindings.findChildViewById(rootView2, R.id.et_bank_num);
            if (bankNumInput2 == null) {
                id = R.id.et_bank_num;
            } else {
                TextView hintAddBankCardSecondTitle2 = (TextView) ViewBindings.findChildViewById(rootView2, R.id.hint_add_bank_card_second_title);
                if (hintAddBankCardSecondTitle2 == null) {
                    id = R.id.hint_add_bank_card_second_title;
                } else {
                    TextView hintAddBankCardTitle2 = (TextView) ViewBindings.findChildViewById(rootView2, R.id.hint_add_bank_card_title);
                    if (hintAddBankCardTitle2 == null) {
                        id = R.id.hint_add_bank_card_title;
                    } else {
                        View layoutTitle = ViewBindings.findChildViewById(rootView2, R.id.layout_title);
                        if (layoutTitle == null) {
                            id = R.id.layout_title;
                        } else {
                            COUIPercentWidthFrameLayout topEtBankNum2 = (COUIPercentWidthFrameLayout) ViewBindings.findChildViewById(rootView2, R.id.top_et_bank_num);
                            if (topEtBankNum2 == null) {
                                id = R.id.top_et_bank_num;
                            } else {
                                COUIPercentWidthFrameLayout topNoticeBank2 = (COUIPercentWidthFrameLayout) ViewBindings.findChildViewById(rootView2, R.id.top_notice_bank);
                                if (topNoticeBank2 == null) {
                                    id = R.id.top_notice_bank;
                                } else {
                                    COUIMarqueeTopTips topTips2 = (COUIMarqueeTopTips) ViewBindings.findChildViewById(rootView2, R.id.top_scroll);
                                    if (topTips2 != null) {
                                        // All eight views were found; the root must be a
                                        // ConstraintLayout, or this cast throws
                                        // ClassCastException.
                                        return new BankNoInputBinding((ConstraintLayout) rootView2, nextButton2, bankNumInput2, hintAddBankCardSecondTitle2, hintAddBankCardTitle2, layoutTitle, topEtBankNum2, topNoticeBank2, topTips2);
                                    }
                                    id = R.id.top_scroll;
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName expands the failing ID into its full resource name for the exception
        // text.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView2.getResources().getResourceName(id)));
    }
}

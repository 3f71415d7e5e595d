/*
 * Holds one row of a bank card information form: a type code from the TYPE_ constants, title and
 * hint text, the text entered, two icon values and an input type. It is Serializable so it can
 * travel in serialized form, and toString writes every field into one string.
 */
package com.oplus.pay.bank.model.request;

import androidx.annotation.Keep;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.Serializable;

@Keep
public class BankInfoItem implements Serializable {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Row kinds run from 1 to 7 with no gaps; neither the constructors nor setType check that type
     * holds one of them.
     */
    public static final int TYPE_CVV2 = 6;
    public static final int TYPE_FOOT = 7;
    public static final int TYPE_IDENTIFY = 3;
    public static final int TYPE_NAME = 2;
    public static final int TYPE_PHONE = 4;
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_VALID_TIME = 5;
    /**
     * Fields not set by a constructor keep Java defaults: 0 for the ints and null for the strings.
     */
    private int extIcon;
    private String hint;
    private String inputText;
    private int inputType;
    private String title;
    private int titleIcon;
    private int type;

    /**
     * Only type is set; title, hint and inputText stay null and the icons and inputType stay 0
     * until their setters run.
     */
    public BankInfoItem(int type) {
        this.type = type;
    }

    public int getExtIcon() {
        return this.extIcon;
    }

    public String getHint() {
        return this.hint;
    }

    public String getInputText() {
        return this.inputText;
    }

    public int getInputType() {
        return this.inputType;
    }

    public String getTitle() {
        return this.title;
    }

    public int getTitleIcon() {
        return this.titleIcon;
    }

    public int getType() {
        return this.type;
    }

    public void setExtIcon(int extIcon) {
        this.extIcon = extIcon;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleIcon(int titleIcon) {
        this.titleIcon = titleIcon;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 569, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        // Null strings show up as the word null inside the quotes, for example title='null'.
        return "BankInfoItem{type=" + this.type + ", title='" + this.title + "', titleIcon=" + this.titleIcon + ", hint='" + this.hint + "', inputText='" + this.inputText + "', extIcon=" + this.extIcon + ", inputType=" + this.inputType + "}";
    }

    /**
     * Sets type, title and hint in one step; inputText, both icons and inputType keep their
     * defaults.
     */
    public BankInfoItem(int type, String title, String hint) {
        this.type = type;
        this.title = title;
        this.hint = hint;
    }
}

/*
 * A composite form field: a RelativeLayout that inflates a title, a title icon, a COUIEditText and
 * a trailing icon, and configures them from styled XML attributes. The constructor reads the
 * attributes into fields and recycles the TypedArray. It then calls initViews, which inflates the
 * children and passes those fields through the same setters that callers use. Most public methods
 * forward to the inner edit text, including the overridden touch, focus-change and clearFocus
 * calls. Most also skip their work when the target child reference is null or when PatchProxy
 * reports a patched implementation.
 */
package com.oplus.pay.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coui.appcompat.edittext.COUIEditText;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;
import com.oplus.pay.basic.util.ui.DisplayUtil;

import java.util.Objects;

import app.hotfix.CouponStyleable;

public class PayEditText extends RelativeLayout {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * editText, extIconView, titleIconView and titleView are assigned in initViews, and the
     * setters check them for null, so calls made before then do nothing.
     */
    private COUIEditText editText;
    private ImageView dividerView;
    private ImageView extIconView;
    private int inputType;
    private ImageView titleIconView;
    private TextView titleView;
    /**
     * These hold XML attribute values from the constructor until initViews applies them; a missing
     * string or drawable attribute leaves null here.
     */
    private String hint;
    private String title;
    private Drawable extIconDrawable;
    private Drawable titleIconDrawable;

    public PayEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index into the styleable array and stored in fields, because the
        // child views do not exist until initViews runs after the TypedArray has been recycled. A
        // missing input type falls back to TYPE_CLASS_TEXT.
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, CouponStyleable.opay_lib_ui_payEditText, 0, 0);
        titleIconDrawable = typedArray.getDrawable(7);
        extIconDrawable = typedArray.getDrawable(0);
        title = typedArray.getString(8);
        hint = typedArray.getString(1);
        inputType = typedArray.getInt(2, InputType.TYPE_CLASS_TEXT);
        typedArray.getBoolean(3, true);

        typedArray.recycle();

        initViews(context);
    }

    private void initViews(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 19891, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        // attachToRoot is true, so the inflated views become children of this RelativeLayout and
        // the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.opay_lib_ui_layout_edit_text, this, true);
        titleView = findViewById(R.id.tv_title);
        titleIconView = findViewById(R.id.img_title_logo);
        editText = findViewById(R.id.et_input);
        extIconView = findViewById(R.id.img_btn_ext);
        editText.setInputType(inputType);
        // Because the stored values go through the public setters, a null icon from XML hides that
        // icon exactly as it would when set from code.
        setTitle(title);
        setHint(hint);
        setTitleIcon(titleIconDrawable);
        setExtIcon(extIconDrawable);
    }

    /**
     * A null drawable hides the icon with GONE, so it takes no space; a non-null one replaces the
     * image and shows it.
     */
    public void setTitleIcon(Drawable drawable) {
        if (!PatchProxy.proxy(new Object[]{drawable}, this, changeQuickRedirect, false, 19896, new Class[]{Drawable.class}, Void.TYPE).isSupported && titleIconView != null) {
            if (drawable != null) {
                titleIconView.setImageDrawable(drawable);
                titleIconView.setVisibility(View.VISIBLE);
                return;
            }
            titleIconView.setVisibility(View.GONE);
        }
    }

    /**
     * Besides toggling the trailing icon, this reserves room for it. With an icon, the edit text's
     * right padding becomes DisplayUtil.dpToPx(context, 32); without one, it goes back to 0, so
     * typed text does not run under the icon.
     */
    public void setExtIcon(Drawable drawable) {
        if (!PatchProxy.proxy(new Object[]{drawable}, this, changeQuickRedirect, false, 19901, new Class[]{Drawable.class}, Void.TYPE).isSupported && extIconView != null) {
            if (drawable != null) {
                setEditTextEndPadding(DisplayUtil.dpToPx(getContext(), 32.0f));
                extIconView.setImageDrawable(drawable);
                extIconView.setVisibility(View.VISIBLE);
                return;
            }
            extIconView.setVisibility(View.GONE);
            setEditTextEndPadding(0);
        }
    }

    /**
     * Replaces only the right padding and keeps the current left, top and bottom. setPadding is
     * absolute, so in right-to-left layouts this is still the right edge.
     */
    private void setEditTextEndPadding(int px) {
        if (!PatchProxy.proxy(new Object[]{new Integer(px)}, this, changeQuickRedirect, false, 19912, new Class[]{Integer.TYPE}, Void.TYPE).isSupported && editText != null) {
            int paddingLeft = editText.getPaddingLeft();
            int paddingBottom = editText.getPaddingBottom();
            int paddingTop = editText.getPaddingTop();
            editText.setPadding(paddingLeft, paddingTop, px, paddingBottom);
        }
    }

    /**
     * Adds rather than replaces, so repeated calls stack watchers on the inner edit text; a null
     * watcher is ignored.
     */
    public void addTextWatcher(TextWatcher watcher) {
        if (!PatchProxy.proxy(new Object[]{watcher}, this, changeQuickRedirect, false, 19909, new Class[]{TextWatcher.class}, Void.TYPE).isSupported && editText != null && watcher != null) {
            editText.addTextChangedListener(watcher);
        }
    }

    /**
     * Clears focus on the inner edit text only and does not call the RelativeLayout
     * implementation.
     */
    @Override
    public void clearFocus() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 19892, new Class[0], Void.TYPE).isSupported && editText != null) {
            editText.clearFocus();
        }
    }

    public COUIEditText getEditText() {
        return editText;
    }

    public ImageView getImgExt() {
        return extIconView;
    }

    /**
     * Returns an empty string when there is no edit text or no input; otherwise it returns the
     * text with outer whitespace trimmed, so "  1234 " gives "1234" and "   " gives "".
     * Objects.requireNonNull throws NullPointerException if getText returns null.
     */
    public String getInputText() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 19904, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        String strInput = "";
        if (editText != null) {
            String strInput2 = Objects.requireNonNull(editText.getText()).toString();
            if (!TextUtils.isEmpty(strInput2)) {
                strInput = strInput2.trim();
            }
        }
        return strInput;
    }

    /**
     * The listener is attached to the inner edit text instead of this layout. Null is ignored, so
     * an existing listener cannot be removed through this method.
     */
    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void setOnTouchListener(OnTouchListener listener) {
        if (!PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, 19907, new Class[]{OnTouchListener.class}, Void.TYPE).isSupported && editText != null && listener != null) {
            editText.setOnTouchListener(listener);
        }
    }

    /**
     * Uses the same redirection as the touch listener: the focus changes reported are those of the
     * edit text, and null is ignored.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        if (!PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, 19908, new Class[]{OnFocusChangeListener.class}, Void.TYPE).isSupported && editText != null && listener != null) {
            editText.setOnFocusChangeListener(listener);
        }
    }

    public void requestEditFocus() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 19906, new Class[0], Void.TYPE).isSupported && editText != null) {
            editText.requestFocus();
        }
    }

    /**
     * Sets one listener on both the trailing icon and the title icon; a null listener leaves both
     * unchanged.
     */
    public void setExtIconOnClickListener(View.OnClickListener listener) {
        if (!PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, 19910, new Class[]{View.OnClickListener.class}, Void.TYPE).isSupported) {
            if (extIconView != null && listener != null) {
                extIconView.setOnClickListener(listener);
            }
            if (titleIconView != null && listener != null) {
                titleIconView.setOnClickListener(listener);
            }
        }
    }

    /**
     * index must lie between 0 and the current text length, or EditText throws
     * IndexOutOfBoundsException.
     */
    public void setSelection(int index) {
        if (!PatchProxy.proxy(new Object[]{index}, this, changeQuickRedirect, false, 19905, new Class[]{Integer.TYPE}, Void.TYPE).isSupported && editText != null) {
            editText.setSelection(index);
        }
    }

    /**
     * Acts only while dividerView holds a view; setShowDivider uses the same guard.
     */
    public void setDividerSelected(boolean isSelect) {
        if (!PatchProxy.proxy(new Object[]{new Byte(isSelect ? (byte) 1 : 0)}, this, changeQuickRedirect, false, 19903, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported && dividerView != null) {
            dividerView.setSelected(isSelect);
        }
    }

    /**
     * Resource ids of 0 or below are ignored, so passing 0 leaves the current text unchanged;
     * setHint(int) applies the same check.
     */
    public void setText(int resid) {
        if (!PatchProxy.proxy(new Object[]{resid}, this, changeQuickRedirect, false, 19899, new Class[]{Integer.TYPE}, Void.TYPE).isSupported && editText != null && resid > 0) {
            editText.setText(resid);
        }
    }

    /**
     * A null string is accepted, and TextView shows it as empty text.
     */
    public void setText(String text) {
        if (!PatchProxy.proxy(new Object[]{text}, this, changeQuickRedirect, false, 19900, new Class[]{String.class}, Void.TYPE).isSupported && editText != null) {
            editText.setText(text);
        }
    }

    public void setHint(String hint2) {
        if (!PatchProxy.proxy(new Object[]{hint2}, this, changeQuickRedirect, false, 19898, new Class[]{String.class}, Void.TYPE).isSupported && editText != null) {
            editText.setHint(hint2);
        }
    }

    public void setHint(int hintResId) {
        if (!PatchProxy.proxy(new Object[]{hintResId}, this, changeQuickRedirect, false, 19897, new Class[]{Integer.TYPE}, Void.TYPE).isSupported && editText != null && hintResId > 0) {
            editText.setHint(hintResId);
        }
    }

    public void setTitle(int strResId) {
        if (!PatchProxy.proxy(new Object[]{strResId}, this, changeQuickRedirect, false, 19895, new Class[]{Integer.TYPE}, Void.TYPE).isSupported && titleView != null) {
            titleView.setText(strResId);
        }
    }

    public void setTitle(String title2) {
        if (!PatchProxy.proxy(new Object[]{title2}, this, changeQuickRedirect, false, 19894, new Class[]{String.class}, Void.TYPE).isSupported && titleView != null) {
            titleView.setText(title2);
        }
    }

    /**
     * Replaces the input type taken from the XML attribute at construction.
     */
    public void setInputType(int inputType2) {
        if (!PatchProxy.proxy(new Object[]{inputType2}, this, changeQuickRedirect, false, 19893, new Class[]{Integer.TYPE}, Void.TYPE).isSupported && editText != null) {
            editText.setInputType(inputType2);
        }
    }

    /**
     * true shows the divider, and false removes it from layout with GONE rather than INVISIBLE.
     */
    public void setShowDivider(boolean isSelect) {
        if (!PatchProxy.proxy(new Object[]{new Byte(isSelect ? (byte) 1 : 0)}, this, changeQuickRedirect, false, 19902, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported && dividerView != null) {
            dividerView.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        }
    }


    interface ItemClickListener {
    }

    public void setOnItemClickListener(ItemClickListener listener) {
    }
}

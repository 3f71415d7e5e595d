/*
 * Shows a bottom-sheet consent dialog whose title, content and button texts come from arguments
 * set by the newInstance factories, and reports the user's choice to the parent FragmentManager as
 * a fragment result under KEY_BUNDLE_AUTHORITY_REQUEST. The factories chain down to newInstance,
 * which writes every text into the argument Bundle; onCreateDialog builds the dialog, and
 * createContentView reads those texts back and wires the buttons. A button click goes through
 * dismissWithResult, which stores the choice in confirmed and then dismisses. The result is not
 * sent on click but from onDestroy, so it goes out when the fragment is torn down, whatever closed
 * it. Every method first offers the call to PatchProxy and returns that result instead when it is
 * marked supported.
 */
package com.oplus.pay.biz.cta;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.widget2.TextRippleHelper;

import com.coui.appcompat.button.COUIButton;
import com.coui.appcompat.panel.d_2;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

public class AuthorityDialogFragment extends DialogFragment {
  /**
   * Int in the result Bundle: 1 for confirm, -1 for cancel, 0 when the dialog closed without a
   * button click.
   */
  public static final String KEY_BUNDLE_AUTHORITY_CONFIRM_TYPE = "authority_bundle_key_type";
  /**
   * Boolean in the result Bundle; it is false both for cancel and for a close without a click, so
   * only the type key tells those apart.
   */
  public static final String KEY_BUNDLE_AUTHORITY_CONFIRM_VALUE = "authority_bundle_key";
  /**
   * Request key passed to setFragmentResult; a listener must register with this same key on the
   * parent FragmentManager to get the result.
   */
  public static final String KEY_BUNDLE_AUTHORITY_REQUEST = "authority_request_key";
  /**
   * Argument keys are private: only newInstance writes them and only createContentView reads them.
   */
  private static final String KEY_BUNDLE_AUTHORITY_DIALOG_BUTTON = "authority_button";
  private static final String KEY_BUNDLE_AUTHORITY_DIALOG_CANCEL_BUTTON = "authority_cancel_button";
  private static final String KEY_BUNDLE_AUTHORITY_DIALOG_CONTENT = "authority_content";
  private static final String KEY_BUNDLE_AUTHORITY_DIALOG_TITLE = "authority_title";

  /**
   * Passed to every PatchProxy.proxy call in this class; when the proxy reports the call as
   * supported, its result replaces the method body.
   */
  public static ChangeQuickRedirect changeQuickRedirect;
  /**
   * Assigned in onCreateDialog and null before that, which is why dismissWithResult checks it.
   */
  private d_2 dialog;

  /**
   * 是否确认 . 当用户看到弹窗并点击页面后，该value必然有值，true/false
   * 当用户滑走弹窗或未点击弹窗取消后，该value无值，null
   */
  private Boolean confirmed = null;

  /**
   * 获取弹窗视图
   */
  @SuppressLint("InflateParams")
  private View createContentView() {
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1879,
        new Class[0], View.class);
    if (proxyResult.isSupported) {
      return (View) proxyResult.result;
    }
    // Inflated with a null parent because the view only gets attached when onCreateDialog passes
    // it to setContentView.
    View contentView = this.getLayoutInflater().inflate(
        R.layout.opay_lib_basic_biz_setting_bottom_authority_dialog, null);

    TextView tvTitle = contentView.findViewById(R.id.tv_bottom_authority_dialog_title);
    TextView tvBtnCancel = contentView.findViewById(R.id.tv_bottom_authority_dialog_cancel);
    COUIButton tvBtnConfirm = contentView.findViewById(R.id.nearx_nbt_bottom_authority_dialog_confirm);
    TextView tvContent = contentView.findViewById(R.id.tv_bottom_authority_dialog_content);
    TextRippleHelper.applyDefaultTextRipple(tvBtnCancel);

    // Arguments are null only for an instance not built by the factories; then every text keeps
    // the layout's default.
    Bundle bundle = getArguments();
    if (bundle != null) {
      String title = bundle.getString(KEY_BUNDLE_AUTHORITY_DIALOG_TITLE);
      // A missing or empty string leaves the layout's text in place, so the factories pass "" to
      // choose a default; for example newInstanceWithContent("x") changes only the content text.
      if (!TextUtils.isEmpty(title)) {
        tvTitle.setText(bundle.getString(KEY_BUNDLE_AUTHORITY_DIALOG_TITLE));
      }
      String content = bundle.getString(KEY_BUNDLE_AUTHORITY_DIALOG_CONTENT);
      if (!TextUtils.isEmpty(content)) {
        tvContent.setText(bundle.getString(KEY_BUNDLE_AUTHORITY_DIALOG_CONTENT));
      }
      String buttonText = bundle.getString(KEY_BUNDLE_AUTHORITY_DIALOG_BUTTON);
      if (!TextUtils.isEmpty(buttonText)) {
        tvBtnConfirm.setText(bundle.getString(KEY_BUNDLE_AUTHORITY_DIALOG_BUTTON));
      }
      String cancelButtonText = bundle.getString(KEY_BUNDLE_AUTHORITY_DIALOG_CANCEL_BUTTON);
      // Only a non-empty cancel text makes the cancel button visible; with "" it keeps whatever
      // visibility the layout gives it.
      if (!TextUtils.isEmpty(cancelButtonText)) {
        tvBtnCancel.setVisibility(View.VISIBLE);
        tvBtnCancel.setText(bundle.getString(KEY_BUNDLE_AUTHORITY_DIALOG_CANCEL_BUTTON));
      }
    }

    tvBtnConfirm.setOnClickListener(this::onConfirmClick);
    tvBtnCancel.setOnClickListener(this::onCancelClick);
    return contentView;
  }

  private void onConfirmClick(View view) {
    if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 1884, new Class[]{View.class}, Void.TYPE).isSupported) {
      return;
    }
    // Both buttons go through dismissWithResult; the result itself is sent later from onDestroy.
    dismissWithResult(true);
  }

  private void onCancelClick(View view) {
    if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 1883, new Class[]{View.class}, Void.TYPE).isSupported) {
      return;
    }
    dismissWithResult(false);
  }

  /**
   * @param content 仅带内容的弹窗，标题和按钮为默认值
   */
  public static AuthorityDialogFragment newInstanceWithContent(String content) {
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{content}, null, changeQuickRedirect, true, 1874, new Class[]{String.class}, AuthorityDialogFragment.class);
    if (proxyResult.isSupported) {
      return (AuthorityDialogFragment) proxyResult.result;
    }
    // The empty title and button text keep the layout defaults, and newInstanceWithButton adds an
    // empty cancel text as well.
    return AuthorityDialogFragment.newInstanceWithButton("",
        content,
        "");
  }

  /**
   * @param title   标题
   * @param content 内容
   * @param button  确定按钮
   */
  public static AuthorityDialogFragment newInstanceWithButton(String title, String content,
      String button) {
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{title, content, button}, null, changeQuickRedirect, true, 1875, new Class[]{String.class, String.class, String.class}, AuthorityDialogFragment.class);
    if (proxyResult.isSupported) {
      return (AuthorityDialogFragment) proxyResult.result;
    }
    // An empty cancel text leaves the cancel button at its layout visibility.
    return AuthorityDialogFragment.newInstance(title, content, button, "");
  }

  /**
   * @param title   标题
   * @param content 内容
   * @param button  确定按钮
   * @param cancelButton 取消按钮
   */
  public static AuthorityDialogFragment newInstance(String title, String content, String button,
      String cancelButton) {
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{title, content, button, cancelButton}, null, changeQuickRedirect, true, 1876, new Class[]{String.class, String.class, String.class, String.class}, AuthorityDialogFragment.class);
    if (proxyResult.isSupported) {
      return (AuthorityDialogFragment) proxyResult.result;
    }
    // The texts travel in the argument Bundle, which the fragment framework restores when it
    // recreates the fragment.
    final AuthorityDialogFragment fragment = new AuthorityDialogFragment();
    final Bundle bundle = new Bundle();
    bundle.putString(KEY_BUNDLE_AUTHORITY_DIALOG_TITLE, title);
    bundle.putString(KEY_BUNDLE_AUTHORITY_DIALOG_CONTENT, content);
    bundle.putString(KEY_BUNDLE_AUTHORITY_DIALOG_BUTTON, button);
    bundle.putString(KEY_BUNDLE_AUTHORITY_DIALOG_CANCEL_BUTTON, cancelButton);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Maps the stored choice to the result pair: true gives (true, 1), false gives (false, -1), null
   * gives (false, 0).
   */
  private void sendResult(Boolean confirmed) {
    if (PatchProxy.proxy(new Object[]{confirmed}, this, changeQuickRedirect, false, 1881, new Class[]{Boolean.class}, Void.TYPE).isSupported) {
      return;
    }
    Bundle dialogResult = new Bundle();
    int type = 0;
    if (confirmed == null) {
      // putBoolean takes a primitive, and unboxing null would throw, so null turns into false;
      // type stays 0 so receivers can still tell a close without a click from a cancel.
      confirmed = false;
    } else if (!confirmed) {
      type = -1;
    } else {
      type = 1;
    }
    dialogResult.putBoolean(KEY_BUNDLE_AUTHORITY_CONFIRM_VALUE, confirmed);
    dialogResult.putInt(KEY_BUNDLE_AUTHORITY_CONFIRM_TYPE, type);
    getParentFragmentManager().setFragmentResult(KEY_BUNDLE_AUTHORITY_REQUEST, dialogResult);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1877, new Class[]{Bundle.class}, Dialog.class);
    if (proxyResult.isSupported) {
      return (Dialog) proxyResult.result;
    }
    // Outside touches and cancel are disabled, so the dialog normally closes only through the
    // buttons or the Back handler below. The buttons set confirmed; Back leaves it null.
    dialog = new d_2(requireActivity(),
        R.style.COUIFitContentBottomSheetDialog);
    dialog.setCanceledOnTouchOutside(false);
    dialog.p().V(false);
    dialog.setCancelable(false);
    // The content view is built here because it needs the fragment's arguments and layout
    // inflater, which are ready once the dialog is being created.
    dialog.setContentView(createContentView());
    dialog.F1();
    // Back is handled here because the dialog is not cancelable, so Back would otherwise not close
    // it.
    dialog.setOnKeyListener((di, i, event) -> {
      PatchProxyResult keyProxyResult = PatchProxy.proxy(new Object[]{di, new Integer(i), event}, this, changeQuickRedirect, false, 1885, new Class[]{DialogInterface.class, Integer.TYPE, KeyEvent.class}, Boolean.TYPE);
      if (keyProxyResult.isSupported) {
        return (Boolean) keyProxyResult.result;
      }
      // Acts only on key release, so one Back press records a single
      // result. Back leaves confirmed null, so it is reported as a close without a click.
      // Returning true consumes the event.
      if (event.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_BACK) {
        di.dismiss();
        return true;
      }
      return false;
    });
    return dialog;
  }

  @Override
  public void onDestroy() {
    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1882, new Class[0], Void.TYPE).isSupported) {
      return;
    }
    super.onDestroy();
    // Sending from onDestroy ties the result to the fragment's teardown instead of to a click, so
    // a button close and a Back close both report through this one place.
    sendResult(confirmed);
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    if (PatchProxy.proxy(new Object[]{manager, tag}, this, changeQuickRedirect, false, 1878, new Class[]{FragmentManager.class, String.class}, Void.TYPE).isSupported) {
      return;
    }
    // Overrides DialogFragment.show with a plain add transaction under the given tag.
    FragmentTransaction ft = manager.beginTransaction();
    ft.add(this, tag);
    // commitAllowingStateLoss does not throw when the host has already saved its state, but a
    // transaction committed then can be lost if that state is restored.
    ft.commitAllowingStateLoss();
  }

  private void dismissWithResult(boolean value) {
    if (PatchProxy.proxy(new Object[]{new Byte(value ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1880, new Class[]{boolean.class}, Void.TYPE).isSupported) {
      return;
    }
    // The choice is stored before dismissing so it is already in place when onDestroy reads it.
    confirmed = value;
    // Null when called before onCreateDialog has run; then only the choice is recorded.
    if (dialog != null) {
      dialog.dismiss();
    }
  }
}

/*
 * Hosts a web-page fragment inside a toolbar screen whose look is set by query flags in the launch
 * URL. onCreate reads intent extras and URL flags, applies the theme and status bar, inflates the
 * layout, and registers the page in a static stack that every instance shares. It then commits the
 * web fragment, which later pushes title events into updateActionBar and scroll alpha into
 * dealBgGradual. The shared stack lets any instance finish other pages by URL keyword, and it is
 * capped at twenty entries. Activity results, a reusable loading dialog and JavaScript hooks link
 * the screen back to the page.
 */
package com.jalrovik.webview.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dialog.CustomDialog;
import statusbar.StatusBarUtils;
import photo.PhotoHelper;
import webstack.WebStackEntity;

import com.jalrovik.jsbridge.obser.EventHandler;
import com.jalrovik.webview.bridgeevent.JSBackControlParams;
import com.jalrovik.webview.bridgeevent.JSClientTitleEvent;
import com.jalrovik.webview.util.DisplayUtils;
import com.jalrovik.webview.util.DividerBehaviorUtil;
import com.jalrovik.webview.util.DrawableDownLoadListener;
import com.jalrovik.webview.util.GrayLayoutUtils;
import com.jalrovik.webview.util.JsConstant;
import com.jalrovik.webview.util.URLUtil;
import com.jalrovik.webview.util.UrlParseUtil;
import com.jalrovik.webview.util.WebViewUploadFileHelper;
import com.jalrovik.webview.widget.RoundRelativeLayout;
import com.nearme.common.util.ActivityStateUtil;
import com.nearme.common.util.AppContextUtil;
import com.nearme.common.util.DeviceStateUtil;
import com.nearme.common.util.DeviceUtil;
import com.nearme.common.util.InputMethodHelper;
import com.nearme.common.util.KeyguardHelper;
import com.oplus.pay.R;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WebviewLoadingActivity extends AppCompatActivity {
    /**
     * Intent extra key of a returned result that carries a URL to load after a
     * REQUEST_CODE_TAKE_BUS request.
     */
    public static final String TRIPURL = "tripUrl";
    public static final int REQUEST_CODE_START_ACTIVITY_DEFAULT = 1101;
    /**
     * Results for this request code make the page run its JavaScript onRefresh hook instead of
     * being passed to the fragment.
     */
    public static final int REQUEST_CODE_START_ACTIVITY_BACK_REFRESH = 1103;
    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";
    public static final String KEY_IS_MODAL = "IS_MODAL";
    public static final String EXTRA_BACK_TO_KEYWORD = "back_to_keyword";
    /**
     * onActivityResult accepts these three photo request codes but does nothing with them here, so
     * they never reach the upload helper.
     */
    public static final int REQ_TAKE_ALBUM_CODE = 10045;
    public static final int REQ_TAKE_CAMERA_CODE = 10046;
    public static final int REQ_TAKE_CROP_CODE = 10047;
    /**
     * A result with this code and a non-empty tripUrl extra is loaded by the fragment through
     * requestUrl.
     */
    public static final int REQUEST_CODE_TAKE_BUS = 10048;
    public static String KEY_ENCODE = "";
    public static String KEY_TITLE_LINE = "title_line";
    public static String KEY_TITLE_SHOW = "title_show";
    public static final String KEY_IS_TRANSLUCENT_BG = "isTranslucentBg";
    /**
     * Upper bound on entries in mWebStack; adding the twenty-first entry finishes the oldest page.
     */
    private static final int MAX_WEB_STACK = 20;
    /**
     * Static, so one list is shared by all instances in the process. Entries are appended as pages
     * are created, so the first entry is the oldest page and the last is the newest; finish
     * removes an activity's own entry.
     */
    protected static final LinkedList<WebStackEntity> mWebStack = new LinkedList<WebStackEntity>();
    private static final String KEY_IS_TRANSLUCENT_BAR = "isTranslucentBar";
    private static final String KEY_IS_STATUSBARBLACK = "isStatusBarBlack";
    private static final String KEY_RIGHT_BUTTON_ENABLE = "right_button_enable";
    private static final String KEY_USE_CENTER_TITLE = "use_center_title";
    private static final String KEY_SHOW_ON_KEYGUARD = "showOnKeyguard";
    private static final String KEY_MENU_HOME = "";
    private static final String KEY_BAR_FADE_IN = "barFadeIn";
    private static final String KEY_IS_HIDE_BAR = "isHideBar";
    private static final String KEY_FORBID_SCREEN_SHOT = "forbin_screen_shot";
    private static final String TAG = "WebviewLoadingActivity";
    /**
     * 返回图标颜色
     */
    private int homeAsUpIndicatorColor;
    /**
     * 标题的字体颜色
     */
    private int titleColor;
    /**
     * Icon view inside the right menu action view; it is looked up in onCreateOptionsMenu and
     * filled by dealRightButtonImg when a menu icon URL loads.
     */
    protected ImageView mMenuImageView;
    private boolean isStatusBarBlack = false;
    private boolean mRightButtonEnable = true;
    /**
     * Set from the showOnKeyguard URL flag; when true, initSettings lets the window show over the
     * lock screen.
     */
    private boolean showOnKeyguard = false;
    protected RoundRelativeLayout mActivityBase;
    protected View mDividerLine;
    protected FrameLayout mFragmentContainer;
    protected RelativeLayout errorView;
    /**
     * Launch URL from getLoadUrl; the stack entry keeps it so that closePages and
     * returnToSpecificPage can match keywords against it.
     */
    protected String url;
    /**
     * 是否需要重绘状态栏
     */
    protected boolean mIsNeedRedrawTranslucentBar = false;
    protected boolean showTitleLine;
    protected boolean showTitle;
    protected String mTitle;
    protected Toolbar toolbar;
    /**
     * Created in initFragment; the JavaScript back-control params it holds decide whether the back
     * key and home arrow may leave the page.
     */
    protected FragmentWebLoadingBase mFragmentWebViewLoading;
    protected MenuItem mMenuItemBack;
    protected FrameLayout mFlBackground;
    /**
     * 状态栏背景色
     */
    protected int mStatusBarBkgColor = R.color.wallet_activity_bg;
    protected MenuItem mMenuItemNext;
    protected TextView mMenuTextView;
    /**
     * Together with mIsNeedRedrawTranslucentBar, it decides whether scroll alpha recolors the
     * action bar and switches title and icon colors.
     */
    private boolean isBarFadeIn = false;
    /**
     * Records whether gradual has switched the bar to dark content, so gradual and restore each
     * act once per crossing of the 0.5 threshold.
     */
    private boolean isStatusBarChange = false;
    private boolean isHideBar = false;
    private boolean isTranslucentBg = false;
    private boolean mUseCenterTitle;//是否使用标题居中交互。默认false
    /**
     * When non-empty at finish time, finishing becomes a jump back through returnToSpecificPage
     * with this keyword.
     */
    private String mBackKeyWord;
    /**
     * 首次onResume时检查屏幕状态
     */
    private boolean isFirstLoad = true;
    /**
     * True unless the URL asks to go back; when true the home arrow finishes the activity directly
     * instead of going through onBackPressed.
     */
    private boolean mMenuHomeFinish;
    /**
     * This activity's own entry in mWebStack, created in initData and removed in finish.
     */
    private WebStackEntity mWebStackEntity;
    private PhotoHelper mPhotoer;
    /**
     * Created lazily on the first showLoading call and reused for later calls, so only one dialog
     * instance exists per activity.
     */
    private CustomDialog mLoadingDialog;

    /**
     * 为webview生存周期加入栈控制
     */
    private void addAndLimitMaxPage(WebStackEntity webStackEntity) {
        // A null entry is ignored, so the list holds only pages that were built in initData.
        if (webStackEntity == null || mWebStack == null) {
            return;
        }
        // The entry is appended first and the size checked after, so the limit is enforced on the
        // list that includes the new page.
        mWebStack.add(webStackEntity);
        if (mWebStack.size() <= MAX_WEB_STACK) {
            return;
        }
        Log.d(TAG, "webview exceeds " + MAX_WEB_STACK + " pages");
        // pollFirst takes the oldest page. For example, with twenty pages already stacked, adding
        // one more makes twenty-one, so the first entry is removed and finished.
        WebStackEntity lastEntry = mWebStack.pollFirst();
        if (lastEntry == null) {
            return;
        }
        // onEvent finishes this activity if the entry is its own; otherwise it forwards the entry
        // to the entry's own activity so that page finishes itself.
        onEvent(lastEntry);
        mWebStack.remove(lastEntry);
    }

    private boolean initStatusbar(String url) {
        // The cheap substring check skips URI parsing when the flag name is absent. Only a value
        // equal to true, ignoring case, enables the redrawn translucent bar.
        if (TextUtils.isEmpty(url) || !url.contains(KEY_IS_TRANSLUCENT_BAR)) {
            return false;
        }
        boolean needRedraw = false;
        try {
            Uri uri = Uri.parse(url);
            String needRedrawString = uri.getQueryParameter(KEY_IS_TRANSLUCENT_BAR);
            needRedraw = "true".equalsIgnoreCase(needRedrawString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return needRedraw;
    }

    protected boolean initTranslucentBg(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                // UrlQuerySanitizer is used here instead of Uri; any parse failure yields false,
                // so a malformed URL keeps the opaque background.
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                String flag = sanitizer.getValue(KEY_IS_TRANSLUCENT_BG);
                return "true".equalsIgnoreCase(flag);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    private boolean initStatusbarBlack(String url) {
        // Same pattern as the translucent-bar flag: isStatusBarBlack=TRUE gives true, while any
        // other value or no value gives false.
        if (TextUtils.isEmpty(url) || !url.contains(KEY_IS_STATUSBARBLACK)) {
            return false;
        }
        boolean isBlack = false;
        try {
            Uri uri = Uri.parse(url);
            String isStatusBlack = uri.getQueryParameter(KEY_IS_STATUSBARBLACK);
            isBlack = "true".equalsIgnoreCase(isStatusBlack);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isBlack;
    }

    private boolean useCenterTitle(String url) {
        boolean useCenterTitle = false;
        try {
            Uri uri = Uri.parse(url);
            String useCenterTitleStr = uri.getQueryParameter(KEY_USE_CENTER_TITLE);
            // The result is true only when the value equals true ignoring case; an absent, empty,
            // false or other value such as 1 leaves it false.
            if (!TextUtils.isEmpty(useCenterTitleStr) && !"false".equalsIgnoreCase(useCenterTitleStr)
                    && "true".equalsIgnoreCase(useCenterTitleStr)) {
                useCenterTitle = true;
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return useCenterTitle;
    }

    private boolean rightButtonEnable(String url) {
        // The default of true survives only if parsing throws; after a normal parse, a missing
        // parameter disables the right button.
        boolean rightButtonEnableStringBoolean = true;
        try {
            Uri uri = Uri.parse(url);
            String rightButtonEnableString = uri.getQueryParameter(KEY_RIGHT_BUTTON_ENABLE);

            // Example: right_button_enable=True enables the button, while an absent parameter,
            // false or yes disables it.
            if (TextUtils.isEmpty(rightButtonEnableString) || "false".equalsIgnoreCase(rightButtonEnableString)) {
                rightButtonEnableStringBoolean = false;
            } else {
                rightButtonEnableStringBoolean = "true".equalsIgnoreCase(rightButtonEnableString);
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return rightButtonEnableStringBoolean;
    }

    private boolean initShowOnKeyguard(String url) {
        // Only true, ignoring case, enables showing over the keyguard; an absent flag or parse
        // error gives false.
        if (!TextUtils.isEmpty(url) && url.contains(KEY_SHOW_ON_KEYGUARD)) {
            boolean isShow = false;
            try {
                Uri uri = Uri.parse(url);
                String isShowString = uri.getQueryParameter(KEY_SHOW_ON_KEYGUARD);
                isShow = "true".equalsIgnoreCase(isShowString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isShow;
        }

        return false;
    }

    private boolean initBarFadeIn(String url) {
        // Only true, ignoring case, turns on the scroll fade of the bar; the value may later be
        // replaced by the title event in generateBar.
        if (!TextUtils.isEmpty(url) && url.contains(KEY_BAR_FADE_IN)) {
            boolean barFadeIn = false;
            try {
                Uri uri = Uri.parse(url);
                String barFadeInString = uri.getQueryParameter(KEY_BAR_FADE_IN);
                barFadeIn = "true".equalsIgnoreCase(barFadeInString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return barFadeIn;
        }
        return false;
    }

    private boolean isMenuHomeFinish(String url) {
        // 如果传 "" goback 过来，改为返回上一页
        if (url != null) {
            try {
                Uri uri = Uri.parse(url);
                String backStr = uri.getQueryParameter(KEY_MENU_HOME);
                // Only the exact, case-sensitive value goback makes the home arrow act as back; a
                // null URL or any other value keeps finish-on-home.
                if ("goback".equals(backStr)) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 是否需要隐藏状态栏。
     * url中包含参数isHideBar，默认不传，表示显示状态栏。传false表示显示状态栏，传 true 表示隐藏状态栏
     */
    private boolean isHideBar(String url) {
        // Unlike the other flags, any non-empty value other than false hides the bar; for example
        // isHideBar=1 hides it, and an absent value shows it.
        boolean isHideBar = false;
        try {
            Uri uri = Uri.parse(url);
            String isHideBarStr = uri.getQueryParameter(KEY_IS_HIDE_BAR);
            if (TextUtils.isEmpty(isHideBarStr)) {
                isHideBar = false;
            } else {
                isHideBar = !"false".equalsIgnoreCase(isHideBarStr);
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return isHideBar;
    }

    private void forbidScreenShot(String url) {
        try {
            Uri uri = Uri.parse(url);
            String forbidScreenShot = uri.getQueryParameter(KEY_FORBID_SCREEN_SHOT);
            // FLAG_SECURE is only ever added here, for a value of true; false, other values or an
            // absent flag leave the window flags as they were.
            if (TextUtils.isEmpty(forbidScreenShot) || "false".equalsIgnoreCase(forbidScreenShot)) {
                return;
            }
            if ("true".equalsIgnoreCase(forbidScreenShot)) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The entry keys this page by the activity's hashCode, which onEvent compares to decide
        // whether an entry belongs to this instance.
        mWebStackEntity = new WebStackEntity(url, this, this.hashCode());
        addAndLimitMaxPage(mWebStackEntity);


    }

    /**
     * 初始化一些配置
     */
    private void initSettings() {
        // Must run after initUrlParam, which sets showOnKeyguard from the URL.
        if (showOnKeyguard) {
            KeyguardHelper.showWhenLocked(this);
        }
    }

    private void finishNoAnim() {
        // The no-animation transition is applied after finish returns, overriding the transition
        // that finish picked.
        finish();
        this.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    @Override
    public void finish() {
        // Hides the keyboard before the window goes away, using the background view as the
        // window-token anchor.
        InputMethodHelper.hideSoftInput(mFlBackground);
        Log.i(TAG, "finish: backKeyWord:"+mBackKeyWord);
        if (!TextUtils.isEmpty(mBackKeyWord)) {
            // The keyword is cleared before the jump, because returnToSpecificPage can finish this
            // same page again, and that second finish must take the normal path below instead of
            // looping.
            String keyWord = mBackKeyWord;
            mBackKeyWord = "";
            returnToSpecificPage(0, keyWord,"");
            return;
        }

        // When the page asked to return to the wallet index or a wallet tab, subclasses get a
        // chance to open it through judgeIndexInner before this page closes.
        if (mFragmentWebViewLoading != null
                && (mFragmentWebViewLoading.getJsBackControlParams().isReturnToWalletIndex()
                || !TextUtils.isEmpty(mFragmentWebViewLoading.getJsBackControlParams().getReturnToWalletTabType()))) {
            judgeIndexInner();
        }

        URLUtil.checkTooManyRedirect(url, false);
        super.finish();
        // Removing the entry keeps the shared stack in step with the live pages, which closePages
        // and returnToSpecificPage rely on.
        if(mWebStackEntity != null){
            mWebStack.remove(mWebStackEntity);
        }
        // An unfolded screen gets a center-scale exit; otherwise the subclass hook decides, and
        // here it does nothing.
        if (isScreenUnFoldStatus()) {
            this.overridePendingTransition(0, R.anim.center_scale_exit);
        } else {
            setNoOverridePendingTransition();
        }
    }

    protected void setNoOverridePendingTransition() {
    }

    /**
     * 判断是否需要拉起首页，子类重写
     */
    protected void judgeIndexInner() {
        //do nothing
    }

    protected void onNetConfig(boolean isConnected) {
        // Assumes the fragment already exists; it is created in onCreate before any network
        // callback is expected.
        mFragmentWebViewLoading.networkChanged(isConnected);
    }

    /**
     * fragment创建后并添加背景渐变监听
     */
    protected void afterFragmentShowed() {
        if (mFragmentWebViewLoading != null) {
            // The fragment reports the scroll-driven background alpha and a divider value; both
            // the action bar and the divider line follow the same scroll position.
            mFragmentWebViewLoading.setOnBgGradualListener((alpha, dividerValue) -> {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    dealBgGradual(alpha, actionBar);
                }

                if (mDividerLine != null) {
                    DividerBehaviorUtil.getInstance().setDividerAlpha(mDividerLine, dividerValue);
                    DividerBehaviorUtil.getInstance().setDividerWidth(mDividerLine, dividerValue);
                }

            });
        }
    }

    /**
     * 是否展示空web
     */
    protected boolean canShowEmptyWeb() {
        return false;
    }

    protected boolean isScreenUnFoldStatus() {
        // Base behavior treats the screen as folded, so finish never uses the center-scale exit
        // here.
        return false;
    }

    /**
     * 加载Drawable
     *
     * @param url    Drawable的url
     * @param target 下载回调
     */
    protected void loadDrawable(String url, DrawableDownLoadListener target) {
        //不请求图片
    }

    private void generateBar(JSClientTitleEvent tep, ActionBar actionBar) {
        if (!TextUtils.isEmpty(tep.version) && TextUtils.equals(tep.version, "")) {
            isBarFadeIn = tep.mBarFadeIn;
            //过度背景
            double alpha = 0;
            // A translucent bar color paints both the status bar and the action bar and forces
            // alpha to 1, so the bar starts fully opaque.
            if (!TextUtils.isEmpty(tep.mTranslucentBarColor)) {
                String translucentBarColor = "" + tep.mTranslucentBarColor;
                StatusBarUtils.setStatusBarColor(this, Color.parseColor(translucentBarColor));
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(translucentBarColor)));
                alpha = 1.0;
            }
            dealBgGradual(alpha, actionBar);
        } else {
            if (!TextUtils.isEmpty(tep.mTranslucentBarColor)) {
                String translucentBarColor = "#" + tep.mTranslucentBarColor;
                StatusBarUtils.setStatusBarColorByString(this, translucentBarColor);
            }
        }
        // The title event can override the status bar icon tint to dark or light independently of
        // the color branch above.
        if (JSClientTitleEvent.statusbarToDark(tep.statusbarTint)) {
            StatusBarUtils.setStatusBarDarkFont(getWindow());
        } else if (JSClientTitleEvent.statusbarToLight(tep.statusbarTint)) {
            StatusBarUtils.setStatusBarLightFont(getWindow());
        }
    }

    //处理标题栏
    private void dealBgGradual(double alpha, ActionBar actionBar) {
        if (actionBar == null) {
            return;
        }
        // new BigDecimal(double) keeps the exact binary value, and rounding half up to two places
        // gives, for example, 0.456 becoming 0.46 before the color is built.
        BigDecimal bd = new BigDecimal(alpha);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        double roundedAlpha = bd.doubleValue();
        // The fade color comes from the app context's resources, not this activity's, so the bar
        // tint follows the default_status_color resource.
        int alabster_color = AppContextUtil.getContext().getResources().getColor(R.color.default_status_color);
        // Recoloring happens only for a redrawn translucent bar with fade enabled; otherwise
        // scroll alpha has no visible effect on the bar.
        if (mIsNeedRedrawTranslucentBar && isBarFadeIn) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getColorWithAlpha(roundedAlpha, alabster_color)));
            // The threshold uses the unrounded alpha, so 0.4999 restores white content even though
            // its rounded value is 0.5.
            if (alpha >= 0.5) {//不小于0.5转为黑色
                gradual();
            } else {
                restore();
            }
        }
    }

    /**
     * 设置头部标题和背景
     */
    public void updateActionBar(JSClientTitleEvent tep) {
        // An intent title takes precedence; the page's own title is used only when the intent
        // supplied none and titles are shown.
        if (TextUtils.isEmpty(mTitle) && showTitle) {
            setTitle(tep.title);
        }
        ActionBar actionBar = getSupportActionBar();
        // The action bar is null when setToolBarAndLayout hid the toolbar for a translucent
        // background or hidden bar, so no bar updates are made then.
        if (actionBar == null) {
            return;
        }
        if (toolbar != null) {
            if (!showTitle) {//当title 为false时，设置title的字体颜色为透明色
                toolbar.setTitleTextColor(getResources().getColor(R.color.color_00000000));
            }
        }
        // The order matters: the left and right button helpers use menu items from
        // onCreateOptionsMenu, and generateBar may then recolor what the earlier steps set.
        dealUrlPic(tep, actionBar);
        dealBackColor(tep);


        dealLeftButton(tep, actionBar);
        dealRightButton(tep);
        dealTitleColor(tep);
        showOrHideActionBar(tep, actionBar);
        generateBar(tep, actionBar);
    }

    private int getColorWithAlpha(double alpha, int baseColor) {
        // Alpha is clamped to 0 to 255 and moved into the top byte. Example: alpha 0.5 gives
        // (int)127.5 = 127, so 0x7F000000 plus the base color's RGB 0x123456 yields 0x7F123456.
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        // Masking drops the base color's own alpha, so only the computed alpha applies.
        int rgb = 0x00ffffff & baseColor;
        return a + rgb;//最后合成0X的颜色代码，即透明度+颜色代码
    }

    /**
     * 需要设置标题时，处理是否展示标题
     */
    private void showTitle() {
        if (!showTitle) {
            return;
        }
        // Nothing is set when no intent title exists; the page title may arrive later through
        // updateActionBar.
        if (TextUtils.isEmpty(mTitle)) {
            return;
        }
        setTitle(mTitle);
    }

    private void initTheme() {
        // Drawing system bar backgrounds is required before the navigation bar color set on the
        // next line has any effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setNavigationBarColor(getResources().getColor(R.color.status_bar_color));
        }
        if (mIsNeedRedrawTranslucentBar) {
            StatusBarUtils.setTranslucentStatusBar(this);
            // setTheme is called before setContentView in onCreate, which is needed for the chosen
            // theme to style the inflated layout.
            setTheme(isTranslucentBg ? R.style.PacketTransparentBgTheme : R.style.TitleTransparentTheme);
            if (isStatusBarBlack) {
                StatusBarUtils.setStatusBarBlack(this);
            }
        } else {
            // mStatusBarBkgColor holds a color resource id, resolved here; dark mode pairs it with
            // light icons and light mode with dark icons.
            getWindow().setStatusBarColor(getResources().getColor(mStatusBarBkgColor));
            if (DeviceUtil.isDarkMode(this)) {
                StatusBarUtils.setStatusBarLightFont(getWindow());
            } else {
                StatusBarUtils.setStatusBarDarkFont(getWindow());
            }
            setTheme(R.style.NoTitleTheme);
        }
        // The navigation bar is adjusted only when the device reports it as shown.
        if (DeviceStateUtil.isNavBarShown()) {
            setNavigationBar();
        }
    }

    /**
     * 根据系统配置设置全面屏虚拟按键
     */
    protected void setNavigationBar() {
        // 检查系统导航模式
        int naviMode = Settings.Secure.getInt(getContentResolver(), "navigation_mode", 0);
        // Only a navigation_mode value of 2 combined with the translucent bar lays content under a
        // transparent navigation bar.
        boolean isNavBarMode = naviMode == 2;
        if (mIsNeedRedrawTranslucentBar && isNavBarMode) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q and later, turning off contrast enforcement keeps the system from adding a
                // scrim over the transparent navigation bar.
                getWindow().setNavigationBarContrastEnforced(false);
            }
        }
    }

    private void initUrlParam() {

        // The URL must be read before any flag parsing; afterGetUrl lets subclasses inspect it
        // first.
        getLoadUrl();
        afterGetUrl(url);
        // URLs without a fragment marker are parsed locally; isTranslucentBg is set only on this
        // path and keeps its default false for URLs that contain #.
        if (!TextUtils.isEmpty(url) && !url.contains("#")) {
            isTranslucentBg = initTranslucentBg(url);
            isStatusBarBlack = initStatusbarBlack(url);
            mIsNeedRedrawTranslucentBar = initStatusbar(url);
            mMenuHomeFinish = isMenuHomeFinish(url);
            mRightButtonEnable = rightButtonEnable(url);
            mUseCenterTitle = useCenterTitle(url);
            showOnKeyguard = initShowOnKeyguard(url);
            isBarFadeIn = initBarFadeIn(url);
            isHideBar = isHideBar(url);
            forbidScreenShot(url);
        }
        // URLs with # go through UrlParseUtil, which is parsed once and then queried for each
        // flag; forbinScreenShot receives the activity to apply the window flag itself.
        if (!TextUtils.isEmpty(url) && url.contains("#")) {
            UrlParseUtil.INSTANCE.parseUrl(url);
            mIsNeedRedrawTranslucentBar = UrlParseUtil.INSTANCE.initStatusbar();
            mMenuHomeFinish = UrlParseUtil.INSTANCE.isMenuHomeFinish();
            mRightButtonEnable = UrlParseUtil.INSTANCE.rightButtonEnable();
            mUseCenterTitle = UrlParseUtil.INSTANCE.useCenterTitle();
            isStatusBarBlack = UrlParseUtil.INSTANCE.initStatusbarBlack();
            showOnKeyguard = UrlParseUtil.INSTANCE.initShowOnKeyguard();
            isBarFadeIn = UrlParseUtil.INSTANCE.initBarFadeIn();
            UrlParseUtil.INSTANCE.forbinScreenShot(this);
            isHideBar = UrlParseUtil.INSTANCE.isHideBar();
        }
    }

    /**
     * 初始化hanlder
     */
    protected void initEventHanlder() {
        // Registers under the fixed name onFinishAll, which onDestroy unregisters; when the event
        // fires, this activity finishes.
        EventHandler.getInstance().registerCustomer("onFinishAll", object -> finish());
    }

    /**
     * 通过ViewStub加载errorView
     */
    protected void initErrorView() {
        if (errorView == null) {
            ViewStub vs = (ViewStub) findViewById(R.id.web_error_view_stub);

            // The stub inflates only once; on a second call it is gone, so the already-inflated
            // view is found by its own id instead.
            errorView = (RelativeLayout) (vs != null ? vs.inflate() : findViewById(R.id.web_error_view));
            if (errorView != null) {
                // The error view starts hidden on an opaque white background, ready to be shown
                // over the page.
                errorView.setBackgroundColor(0XFFFFFFFF);
                errorView.setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        mDividerLine = findViewById(R.id.divider_line);
        mActivityBase = (RoundRelativeLayout) findViewById(R.id.activity_base);
        mFlBackground = (FrameLayout) findViewById(R.id.fl_background);
        mFragmentContainer = (FrameLayout) findViewById(R.id.activity_fragment_frame_layout);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The intent extra can hide the divider, but setToolBarAndLayout runs right after and sets
        // its visibility again from the bar flags.
        if (!showTitleLine) {
            mDividerLine.setVisibility(View.GONE);
        }
        setToolBarAndLayout();
    }

    private void setToolBarAndLayout() {
        adjustLayout();
        // A redrawn translucent bar sits over content, so it uses a white arrow and title; the
        // normal bar uses black ones.
        if (mIsNeedRedrawTranslucentBar) {
            toolbar.setNavigationIcon(R.drawable.back_arrow_white);
            toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_white));
        } else {
            toolbar.setTitle(mTitle);
            toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_black));
            if (mDividerLine != null && !isHideBar) {
                mDividerLine.setVisibility(View.VISIBLE);
            }
            toolbar.setNavigationIcon(R.drawable.back_arrow);
        }

        // When the toolbar is hidden, setSupportActionBar is never called, so getSupportActionBar
        // returns null; later code checks for null for this reason.
        if (isTranslucentBg || isHideBar) {
            toolbar.setVisibility(View.GONE);
            mDividerLine.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            mDividerLine.setVisibility(View.VISIBLE);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * 初始化Fragment
     */
    protected void initFragment() {
        mFragmentWebViewLoading = FragmentWebLoadingBase.newInstance();
        mFragmentWebViewLoading.setJsFamily(JsConstant.getJsFamily());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The home arrow is shown only when the page's JavaScript back control allows going
            // back.
            actionBar.setDisplayHomeAsUpEnabled(mFragmentWebViewLoading == null || mFragmentWebViewLoading.getJsBackControlParams().isCanGoBack());
        }
    }


    protected void adjustLayout() {
        int ajustHeight = 0;
        int topPadding = 0; //toolbar顶部留白
        //状态栏与toolbar相融，根据系统sdk设置需要
        if (mIsNeedRedrawTranslucentBar || isHideBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // On API 21 and 22 no status-bar allowance is added.
                ajustHeight = 0;
            } else {
                ajustHeight = StatusBarUtils.getStatusBarHeight(this);
            }
            toolbar.setBackground(new ColorDrawable(Color.TRANSPARENT));
            topPadding = ajustHeight;
        } else {
            // For a normal bar, the fragment container is padded by the toolbar height so the page
            // starts below the toolbar instead of under it.
            ajustHeight = toolbar.getLayoutParams().height;
            mFragmentContainer.setPadding(0, ajustHeight, 0, 0);
        }
        ViewGroup.LayoutParams param = toolbar.getLayoutParams();
        param.height = param.height + topPadding;
        toolbar.setLayoutParams(param);
        int paddingTop = topPadding;
        // The 10 dp right padding keeps the right menu button off the screen edge.
        int rightMargin = DisplayUtils.dip2px(AppContextUtil.getContext(), 10);
        toolbar.setPadding(0, paddingTop, rightMargin, 0);
    }

    protected void initTheme(WebView webView, boolean isHomePage) {
    }

    /**
     * 初始化参数
     */
    public void getLoadUrl() {
        final boolean encode = getIntent().getBooleanExtra(KEY_ENCODE, false);
        url = getIntent().getStringExtra(KEY_URL);
        // Decoding happens only when the extra says so and the URL is non-empty; it uses the
        // platform default charset of the single-argument URLDecoder.decode.
        if (encode && !TextUtils.isEmpty(url)) {
            url = URLDecoder.decode(url);
        }
    }

    protected void afterGetUrl(String url) {

    }

    //子类统一控制
    protected void beforeOncreate() {
    }

    protected void checkScreenStatus() {

    }

    //大屏方向初始化，子类统一控制
    protected void checkLargeScreenorientation() {
    }

    private void setOrientationListener() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        // Both rotation groups end in onRefreshView in this class, so the split only matters to
        // subclasses that override onLandScape or onPortrait.
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                onLandScape();
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                onPortrait();
                break;
            default:
                break;
        }
    }

    protected void notifyThemeChanged(Activity activity, Configuration configuration) {
        //do nothing
    }

    private void onActivityConfigChanged(Configuration configuration) {

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        checkLargeScreenorientation();
        setOrientationListener();

        // The theme-change hook runs only on Q and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            notifyThemeChanged(this, configuration);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Intent extras and URL flags are read before super.onCreate and initTheme, because the
        // theme, status bar and screenshot flags all depend on them.
        beforeOncreate();
        getIntentParam();
        initEventHanlder();
        showTitle();
        initUrlParam();
        super.onCreate(savedInstanceState);

        // Without an application context, the activity finishes before any layout is inflated.
        if (AppContextUtil.getContext() == null) {
            finish();
            return;
        }

        checkLargeScreenorientation();
        // The theme must be applied before setContentView so the layout is inflated with it;
        // initView then needs the inflated views.
        initTheme();
        setContentView(R.layout.activity_weblib_fragment_container);
        initView();

        // The page joins the shared stack only after its views exist, and the fragment is created
        // before showWebViewFragment commits it.
        initData();
        initSettings();
        initFragment();

        showWebViewFragment();
    }

    private void getIntentParam() {
        mTitle = getIntent().getStringExtra(KEY_TITLE);
        // The title line and title display both default to shown when the extras are absent.
        showTitleLine = getIntent().getBooleanExtra(KEY_TITLE_LINE, true);
        showTitle = getIntent().getBooleanExtra(KEY_TITLE_SHOW, true);
    }

    /**
     * 展示webview
     */
    protected void showWebViewFragment() {
        // An empty URL finishes the activity unless a subclass allows an empty page.
        if (TextUtils.isEmpty(url) && !canShowEmptyWeb()) {
            Log.e(TAG, "url is empty.");
            finish();
        } else {
            // Any existing argument bundle is reused so values already on the fragment are kept,
            // and the URL and delegate are added to it.
            Bundle bundle = mFragmentWebViewLoading.getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString(FragmentWebLoadingBase.WEB_VIEW_INIT_URL, url);
            bundle.putSerializable("KEY_DELEGATE", getIntent().getSerializableExtra("KEY_DELEGATE"));
            mFragmentWebViewLoading.setArguments(bundle);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.activity_fragment_frame_layout, mFragmentWebViewLoading);
            ft.addToBackStack(null);
            // commitAllowingStateLoss lets the commit go through even if the state was already
            // saved.
            ft.commitAllowingStateLoss();
            afterFragmentShowed();
        }
    }

    public static void start(Activity activity, String url, DefaultWebViewDelegate defaultWebViewDelegate) {
        Intent intent = new Intent(activity, WebviewLoadingActivity.class);
        // The URL is stored under the fragment's init-URL key and the delegate under KEY_DELEGATE,
        // which showWebViewFragment copies into the fragment arguments.
        intent.putExtra(FragmentWebLoadingBase.WEB_VIEW_INIT_URL, url);
        intent.putExtra("KEY_DELEGATE", defaultWebViewDelegate);
        activity.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_title_view, menu);
        mMenuItemBack = menu.findItem(R.id.action_cancel);
        mMenuItemNext = menu.findItem(R.id.action_next);
        // The text cancel item starts hidden; dealLeftButton shows it when a title event asks for
        // no back icon.
        mMenuItemBack.setVisible(false);

        if (mMenuHomeFinish) {
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        mMenuItemNext.setEnabled(mRightButtonEnable);
        // A custom action view replaces the plain menu item so the right button can show both an
        // icon and text; dealNextStep adds its click handler.
        mMenuItemNext.setActionView(R.layout.web_menu_right);
        View actionView = mMenuItemNext.getActionView();
        if (actionView != null) {
            mMenuTextView = actionView.findViewById(R.id.content);
            mMenuImageView = actionView.findViewById(R.id.icon);
            // Matches the white bar content of a fading translucent bar until gradual switches it
            // to black.
            if (mIsNeedRedrawTranslucentBar && isBarFadeIn) {
                mMenuTextView.setTextColor(getResources().getColor(R.color.white));
            }
        }

        mMenuItemNext.setEnabled(mRightButtonEnable);

        return true;
    }

    @Override
    public void onDestroy() {
        // The fragment's onDestroy is called directly only while it is still added, and the
        // reference is dropped afterwards.
        if ((mFragmentWebViewLoading != null) && (mFragmentWebViewLoading.isAdded())) {
            mFragmentWebViewLoading.onDestroy();
            mFragmentWebViewLoading = null;
        }

        EventHandler.getInstance().unRegisterCustomer("onFinishAll");
        super.onDestroy();
    }

    public void onEvent(WebStackEntity entity) {
        if (entity != null) {
            // Entries are matched by the creating activity's hashCode; an entry for another page
            // is handed to that page's own activity so it finishes itself.
            int entityHashCode = entity.getHash();
            if (entityHashCode == this.hashCode()) {
                // Entries marked no-animation finish without a transition; returnToSpecificPage
                // clears this mark on the page it finishes last.
                if (entity.isFinishNoAnim()) {
                    finishNoAnim();
                } else {
                    finish();
                }
            } else if (entity.getActivity() instanceof WebviewLoadingActivity) {
                ((WebviewLoadingActivity) entity.getActivity()).onEvent(entity);
            }
        }
    }

    /**
     * url跳转验证
     */
    public void onFinish(String finishUrl, int webviewHashCode) {
        // The request is ignored unless it names this fragment's current WebView by hashCode, so
        // events from other web views do not close this page.
        if (mFragmentWebViewLoading.getWebView() == null
                || webviewHashCode != mFragmentWebViewLoading.getWebView().hashCode())
            return;
        onFinishEvent(finishUrl);
    }

    public void onFinishAll() {
        finish();
    }

    public void onFinishEvent(String finishUrl) {
        finish();
    }

    public void onFold() {
        Log.w("checkScreenStatus", "screen is fold");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // The back key is consumed without effect while the page's JavaScript back control
            // forbids going back.
            if (mFragmentWebViewLoading != null && !(mFragmentWebViewLoading.getJsBackControlParams()).isCanGoBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onLandScape() {
        onRefreshView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // When the URL did not ask for goback behavior, the home arrow closes the page at once
        // without stepping back through web history.
        if (mMenuHomeFinish && menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (menuItem.getItemId() == android.R.id.home
                || menuItem.getItemId() == R.id.action_cancel) {
            // The home arrow and cancel item go through onBackPressed so the fragment can first
            // handle back, for example in web history.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        Log.d("RouterCenter", "onBackPressed called");
        // The activity finishes only when there is no fragment or the fragment did not handle back
        // itself.
        if (mFragmentWebViewLoading == null || !mFragmentWebViewLoading.onBackPressed()) {
            finish();
        }

    }

    public void onPortrait() {
        onRefreshView();
    }

    public void onRefreshView() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen-state check runs only on the first resume, not on every return to the page.
        if (isFirstLoad) {
            isFirstLoad = false;
            checkScreenStatus();
        }
    }

    public void onUnFold() {
        Log.w("checkScreenStatus", "screen is unfold");
    }

    public void reload(int webviewHashCode) {
        if (mFragmentWebViewLoading != null && mFragmentWebViewLoading.getWebView() != null) {
            // Reloads only when the hash matches this page's WebView, so a reload aimed at another
            // page is ignored.
            if (webviewHashCode == mFragmentWebViewLoading.getWebView().hashCode()) {
                mFragmentWebViewLoading.getWebView().reload();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branches are checked in order, so only the last one hands unmatched request codes to
        // the fragment's file-upload helper.
        if (requestCode == REQUEST_CODE_START_ACTIVITY_BACK_REFRESH) {
            runJSMethodOnRefresh();
        } else if (requestCode == REQ_TAKE_ALBUM_CODE || requestCode == REQ_TAKE_CAMERA_CODE
                || requestCode == REQ_TAKE_CROP_CODE) {

        } else if (mFragmentWebViewLoading != null && requestCode == REQUEST_CODE_TAKE_BUS
                && data != null && !TextUtils.isEmpty(data.getStringExtra(TRIPURL))) {
            mFragmentWebViewLoading.requestUrl(data.getStringExtra(TRIPURL), REQUEST_CODE_TAKE_BUS);
        } else if (mFragmentWebViewLoading != null
                && mFragmentWebViewLoading.mWebViewUploadFileHelper != null) {
            mFragmentWebViewLoading.mWebViewUploadFileHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 关闭匹配关键字的页面
     */
    public void closePages(List<String> keyword) {

        if (mWebStack.isEmpty()) {
            return;
        }
        // Matches are collected first and finished afterwards, because each finish removes an
        // entry from mWebStack and changing the list during the for-each loop would throw
        // ConcurrentModificationException.
        List<WebStackEntity> finishWebViewLoadingList = new ArrayList<WebStackEntity>();
        for (WebStackEntity entry : mWebStack) {
            if (entry == null) {
                continue;
            }
            String url = entry.getUrl();
            // An entry matches if its URL contains any keyword; break stops it from being added
            // twice when several keywords match.
            for (String keywordStr : keyword) {
                if (!TextUtils.isEmpty(url) && url.contains(keywordStr)) {
                    finishWebViewLoadingList.add(entry);
                    break;
                }
            }

        }
        for (WebStackEntity finishEntry : finishWebViewLoadingList) {
            onEvent(finishEntry);
        }
    }

    /**
     * 返回匹配关键字的页面
     *
     */
    public void returnToSpecificPage(int mode, String keyword, String targetUrl) {

        Log.i(TAG, "returnToSpecificPage keyword:" + keyword + " url=" + targetUrl);
        // An empty keyword does nothing, which also ends the redirect started in finish.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        if(TextUtils.isEmpty(targetUrl)){
            WebStackEntity targetEntry = null;
            // Walks from the newest page down and stops at the first page whose URL contains the
            // keyword. Example: stack A(pay), B, C with keyword pay: C is held as the target, B is
            // popped and finished, the walk stops at A, and C finishes last with animation.
            while (!mWebStack.isEmpty()) {
                WebStackEntity entry = mWebStack.peekLast();
                if ((entry == null || TextUtils.isEmpty(entry.getUrl()) || !entry.getUrl().contains(keyword))) {
                    if (targetEntry == null) {
                        // The newest non-matching page is held back, so it is finished last with
                        // its exit animation while the pages between close first.
                        targetEntry = mWebStack.pollLast();
                    } else {
                        WebStackEntity pendEntry = mWebStack.pollLast();
                        onEvent(pendEntry);
                    }
                } else {
                    break;
                }
            }
            if (targetEntry != null) {
                targetEntry.setFinishNoAnim(false);
                onEvent(targetEntry);
            }
        } else {
            // With a target URL, no pages are closed; the current WebView loads the URL, using
            // this activity's hashCode as the request code.
            if (mFragmentWebViewLoading != null && mFragmentWebViewLoading.getWebView() != null) {
                mFragmentWebViewLoading.requestUrl(targetUrl, this.hashCode());
            }
        }
    }

    public void runJSMethodOnRefresh() {
        if (mFragmentWebViewLoading != null) {
            //插入js
            mFragmentWebViewLoading.runJSMethod("javascript:if(window.onRefresh){onRefresh()}");

        }
    }

    public void setBackControlParams(JSBackControlParams jsBackControlParams) {
        // Null params or a missing fragment are ignored.
        if (mFragmentWebViewLoading != null && jsBackControlParams != null) {
            mFragmentWebViewLoading.setJSBackControlParams(jsBackControlParams);
        }
    }

    /**
     * 子类重写修改背景颜色
     *
     * @param colorid
     */
    protected void setContainerBg(int colorid) {
        if (mFragmentContainer != null) {
            mFragmentContainer.setBackgroundColor(colorid);
        }

    }

    public void setPhotoer(PhotoHelper photoer) {
    }

    public PhotoHelper getPhotoer() {
        return mPhotoer;
    }

    protected void setToolbarCustomTheme(int color) {
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.back_arrow_white);
        if (drawable != null) {
            // A color of 0 means unset and becomes -1, which as ARGB is opaque white; SRC_ATOP
            // then tints the white back arrow to the chosen color.
            color = (color == 0 ? -1 : color);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(drawable);
            }
        }
    }


    public void showKeyboard(int webviewHashCode) {
        if (mFragmentWebViewLoading != null && mFragmentWebViewLoading.getWebView() != null) {
            // The keyboard opens only for the WebView whose hash was given.
            if (webviewHashCode == mFragmentWebViewLoading.getWebView().hashCode()) {
                InputMethodHelper.showSoftInput(mFragmentWebViewLoading.getWebView());
            }
        }
    }

    //公用loading
    public void showLoading() {
        showLoading(R.string.loading_content, null);
    }

    public void showLoading(int resId) {
        showLoading(resId, null);
    }

    public void showLoading(int resId, DialogInterface.OnCancelListener onCancelListener) {
        // Resource ids of 0 or below are ignored, so no dialog is shown.
        if (resId > 0) {
            showLoading(getString(resId), onCancelListener);
        }
    }

    public void showLoading(int resId, DialogInterface.OnCancelListener onCancelListener, boolean cancel) {
        if (resId > 0) {
            showLoading(getString(resId), onCancelListener, cancel);
        }
    }

    public void showLoading(String message, DialogInterface.OnCancelListener onCancelListener) {
        // Every string overload funnels into the three-argument version, and the loading dialog is
        // cancelable by default.
        showLoading(message, onCancelListener, true);
    }

    public void showLoading(String message, DialogInterface.OnCancelListener onCancelListener, boolean cancel) {
        // No dialog is shown while the activity is finishing, since showing a window then can
        // fail.
        if (isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new CustomDialog(this);
        }
        // The single dialog is updated in place on each call; if it is already showing, only its
        // title, cancelability and listener change.
        mLoadingDialog.setTitle(message);
        mLoadingDialog.setCancelable(cancel);
        mLoadingDialog.setOnCancelListener(onCancelListener);
        GrayLayoutUtils.setDialogGrayLayout(mLoadingDialog);
        if (!mLoadingDialog.isShowing() && !isFinishing()) {
            try {
                // A failure to show the dialog is logged and swallowed, so showLoading never
                // throws out of this method.
                mLoadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showLoading(boolean cancel) {
        showLoading(R.string.loading_content, null, cancel);
    }

    public void hideLoading() {
        // Safe to call repeatedly; it does nothing when no dialog was created or it is already
        // hidden.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    private void dealTitleColor(JSClientTitleEvent tep) {
        if (!TextUtils.isEmpty(tep.titleColor)) {
            int color;
            try {
                // The page sends the color without a leading #, so one is added; an unparsable
                // value leaves the title color and the stored titleColor unchanged.
                color = Color.parseColor("#" + tep.titleColor);
            } catch (Exception e) {
                return;
            }
            // Stored so that restore can bring the title back to this color after a scroll fade,
            // instead of plain white.
            titleColor = color;
            if (toolbar != null) {
                // A hidden toolbar keeps its color; only the stored value changes.
                if (toolbar.getVisibility() == View.VISIBLE) {
                    toolbar.setTitleTextColor(color);
                }
            }
        }
    }

    private void dealUrlPic(JSClientTitleEvent tep, final ActionBar actionBar) {
        // Nothing is requested unless a URL is given and the activity is alive; loadDrawable does
        // nothing in this class, so the listener only runs in subclasses that load images.
        if (!TextUtils.isEmpty(tep.homeAsUpIndicatorUrl) && ActivityStateUtil.isActivityAlive(this)) {
            this.loadDrawable(tep.homeAsUpIndicatorUrl, new DrawableDownLoadListener() {
                @Override
                public void loadFaied() {
                }

                @Override
                public void loadSuccess(Bitmap res) {
                    try {
                        if (res.isRecycled()) {
                            return;
                        }
                        Drawable resDrawable = new BitmapDrawable(res);
                        // The download can complete after the activity is gone, so liveness is
                        // checked again before the arrow is replaced.
                        if (ActivityStateUtil.isActivityAlive(WebviewLoadingActivity.this)) {
                            actionBar.setHomeAsUpIndicator(resDrawable);
                        }
                    } catch (Exception e) {
                        Log.d("TAG", "loadDrawable exception=" + e.getLocalizedMessage());
                    }

                }
            });


        }
    }

    private void dealBackColor(JSClientTitleEvent tep) {
        // Unlike the title color, this value is parsed without adding a leading #, and a parse
        // failure falls back to -1, which is opaque white.
        if (JSClientTitleEvent.needResetHomeAsUpIndicator(tep.homeAsUpIndicatorColor)) {
            String title = "" + tep.homeAsUpIndicatorColor;
            Log.d(TAG, "Toolbar color :" + title);
            try {
                int color = Color.parseColor(title);
                homeAsUpIndicatorColor = color;
            } catch (Exception e) {
                homeAsUpIndicatorColor = -1;
            }

            if (toolbar != null) {
                if (toolbar.getVisibility() == View.VISIBLE) {
                    // The tinted arrow is applied only to a visible toolbar; the stored color is
                    // reused by restore.
                    setToolbarCustomTheme(homeAsUpIndicatorColor);
                }
            }
        }
    }

    private void dealLeftButton(JSClientTitleEvent tep, ActionBar actionBar) {
        boolean canGoback = true;
        if (mFragmentWebViewLoading != null) {
            // Even when the page asks for a back icon, the arrow shows only if the JavaScript back
            // control also allows going back.
            canGoback = mFragmentWebViewLoading.getJsBackControlParams().isCanGoBack();
        }
        actionBar.setDisplayHomeAsUpEnabled(tep.isNeedBackIcon && canGoback);
        actionBar.setDisplayShowTitleEnabled(false);
        if (mMenuItemBack != null) {
            // The text cancel item takes the place of the arrow when no back icon is wanted, and
            // it is enabled only if it has a title and is visible.
            mMenuItemBack.setVisible(!tep.isNeedBackIcon);
            if (TextUtils.isEmpty(mMenuItemBack.getTitle())) {
                mMenuItemBack.setEnabled(false);
            } else {
                mMenuItemBack.setEnabled(mMenuItemBack.isVisible());
            }
        }
    }

    private void dealRightButton(JSClientTitleEvent tep) {
        if (mMenuItemNext != null) {
            mMenuItemNext.setEnabled(!TextUtils.isEmpty(tep.menuIconUrl) || !TextUtils.isEmpty(tep.nextText));
            // The final enabled state comes from this line: the button is enabled unless the event
            // says false, ignoring case.
            mMenuItemNext.setEnabled("false".equalsIgnoreCase(tep.mRightButtonEnable) ? false : true);
            // The button is visible when the event supplies an icon URL or text, and hidden
            // otherwise.
            mMenuItemNext.setVisible(!TextUtils.isEmpty(tep.menuIconUrl) || !TextUtils.isEmpty(tep.nextText));
            dealRightButtonImg(tep);
            dealNextStep(tep);
        }
    }

    private void dealRightButtonImg(JSClientTitleEvent tep) {
        if (!TextUtils.isEmpty(tep.menuIconUrl)) {
            this.loadDrawable(tep.menuIconUrl, new DrawableDownLoadListener() {
                @Override
                public void loadFaied() {
                }

                @Override
                public void loadSuccess(Bitmap res) {
                    try {
                        // The icon is set only if the menu view exists and the bitmap was not
                        // recycled meanwhile.
                        if (mMenuImageView != null && !res.isRecycled()) {
                            mMenuImageView.setImageBitmap(res);
                        }

                    } catch (Exception e) {
                        Log.d("TAG", "loadDrawable exception=" + e.getLocalizedMessage());
                    }
                }
            });


        }
    }

    private void dealNextStep(JSClientTitleEvent tep) {
        if (!TextUtils.isEmpty(tep.nextText) && mMenuTextView != null) {
            // The text is shown and set only for non-empty text; an empty value leaves the
            // previous text in place.
            mMenuTextView.setVisibility(TextUtils.isEmpty(tep.nextText) ? View.GONE : View.VISIBLE);
            mMenuTextView.setText(tep.nextText);
        }
        if (mMenuItemNext.isVisible()) {
            // Only a visible button gets the click handler, which calls the page's next function
            // if the page defines one.
            mMenuItemNext.getActionView().setOnClickListener(v -> {
                if (mFragmentWebViewLoading != null) {
                    mFragmentWebViewLoading.runJSMethod("javascript:if(window.next){next()}");
                }
            });
        }
    }

    private void showOrHideActionBar(JSClientTitleEvent tep, ActionBar actionBar) {
        // Acts only on a change of state, and keeps the toolbar view and divider visibility in
        // step with the action bar.
        if (tep.isToolbarBgShow && !actionBar.isShowing()) {
            actionBar.show();
            toolbar.setVisibility(View.VISIBLE);
            if (mDividerLine != null) {
                mDividerLine.setVisibility(View.VISIBLE);
            }
        }
        if (!tep.isToolbarBgShow && actionBar.isShowing()) {
            actionBar.hide();
            toolbar.setVisibility(View.GONE);
            if (mDividerLine != null) {
                mDividerLine.setVisibility(View.GONE);
            }
        }
    }

    //白色变黑色
    private void gradual() {
        // Returns early if the bar is already dark, so repeated scroll callbacks above 0.5 do
        // nothing.
        if (isStatusBarChange) {
            return;
        }
        // Status bar icons follow the system theme: light in dark mode and dark otherwise.
        if (DeviceUtil.isDarkMode(this)) {
            StatusBarUtils.setStatusBarLightFont(getWindow());
        } else {
            StatusBarUtils.setStatusBarDarkFont(getWindow());
        }
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.BLACK);
            // The black title and dark arrow replace the white ones set for the translucent bar.
            toolbar.setNavigationIcon(R.drawable.back_arrow);
        }

        isStatusBarChange = true;
        if (mMenuTextView != null) {
            mMenuTextView.setTextColor(getResources().getColor(R.color.black));
        }
    }

    //黑色变白色
    private void restore() {
        // Returns early unless gradual ran, so repeated callbacks below 0.5 do nothing.
        if (!isStatusBarChange) {
            return;
        }
        if (toolbar != null) {
            // A titleColor of 0 means none was set by the page, so white is used; the back arrow
            // gets the stored color, or white when that is also 0.
            toolbar.setTitleTextColor(titleColor == 0 ? Color.WHITE : titleColor);
            setToolbarCustomTheme(homeAsUpIndicatorColor);
        }
        StatusBarUtils.setStatusBarLightFont(getWindow());
        isStatusBarChange = false;
        if (mMenuTextView != null) {
            mMenuTextView.setTextColor(getResources().getColor(R.color.white));
        }
    }
}

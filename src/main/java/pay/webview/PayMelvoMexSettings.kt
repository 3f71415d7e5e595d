package pay.webview

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings.LayoutAlgorithm
import android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
import android.webkit.WebViewClient

/**
 * [javaScriptEnabled] 是否支持JavaScript，默认关闭
 * [appCacheEnabled] 是否开启AppCache，默认关闭
 * [domStorageEnabled] DomStorage（localStorage和sessionStorage），默认关闭
 * [databaseEnabled] 是否开启DatabaseStorage（Web SQL Database），默认关闭
 * [useWideViewPort] 是否支持<meta>中的viewport属性，默认关闭
 * [loadWithOverviewMode] 是否允许计算（视图）内容的宽度，默认关闭
 * [builtInZoomControls] 是否启用内置（屏幕触摸）缩放机制，默认关闭
 * [blockNetworkLoads] 阻止网络加载，默认关闭
 * [allowFileAccess] 是否启用文件访问，默认关闭
 * [allowFileAccessFromFileURLs] 是否在URL中启用文件权限， 包括访问其他文件的能力，以及关联JS代码，只针对Android 4.1+， 默认关闭
 * [allowUniversalAccessFromFileURLs] 是否在URL中启用跨域访问，只针对Android 4.1+， 默认关闭
 * [allowContentAccess] 是否启用内容URL访问，默认关闭
 * [mixedContentMode] 混合内容，项目(http/https混合)中加载资源出现混合问题，只针对Android 5.0+
 * [webViewLayerType] 绘制，如果WebView仅用于显示内容，而无需响应用户事件，则应调用LAYER_TYPE_NONE，这样提供了更好的性能
 * [webViewScrollMode] 滑动模式
 * [textZoom] 文本缩放大小设置
 *
 * [supportZoom] 支持缩放，默认开启
 * [webChromeClient] 对网站服务器发回来的一些信息进行内容显示时的一些处理，WebChromeClient是辅助WebView处理Javascript的对话框,网站图标,网站标题等等
 * [webViewClient] 对一些事件进行监听，如:监听一个WebView开始加载网页、加载完毕、加载错误等事件
 *
 * [postUrlParamOne] postData加载方式中的参数
 * [postUrlParamTwo] postData加载方式中提交的数据
 *
 * [clearCache] 清理缓存
 *
 * [javaScriptCanOpenWindowsAutomatically] J-S是否能自动打开窗口
 * [supportMultipleWindows] 支持多页面切换（多个窗口）
 * [cacheMode] 缓存模式
 *
 * [webViewType] WebView的打开方式
 * [closeWebViewUrl] 关闭WebView的url
 *
 * [supportThirdPartyCookies] 支持第三方Cookies
 * [loadsImagesAutomatically] 当前webview是否自动加载图片
 * [supportPageStartInterceptUrl] onPageStart是否拦截url，如拦截则不加载WebView
 *
 * [httpAuth] http验证
 * [visibility] webview 显示与否 0 显示；8 隐藏
 */
data class PayMelvoMexSettings(
    val layoutAlgorithm: LayoutAlgorithm = LayoutAlgorithm.NORMAL,
    val javaScriptEnabled: Boolean = false,

    val appCacheEnabled: Boolean = false,
    val domStorageEnabled: Boolean = false,
    val databaseEnabled: Boolean = false,
    val useWideViewPort: Boolean = false,
    val loadWithOverviewMode: Boolean = false,
    val builtInZoomControls: Boolean = false,

    val blockNetworkLoads: Boolean = false,
    val allowFileAccess: Boolean = false,
    val allowFileAccessFromFileURLs: Boolean = false,
    val allowUniversalAccessFromFileURLs: Boolean = false,
    val allowContentAccess: Boolean = false,
    val mixedContentMode: Int = MIXED_CONTENT_COMPATIBILITY_MODE,

    val webViewLayerType: Int? = null,
    val webViewScrollMode: Int? = null,
    val textZoom: Int? = null,

    val supportZoom: Boolean = true,
    val webChromeClient: WebChromeClient? = null,
    val webViewClient: WebViewClient? = null,

    val postUrlParamOne: String? = null,
    val postUrlParamTwo: String? = null,

    val clearCache: Boolean? = null,

    val javaScriptCanOpenWindowsAutomatically: Boolean? = null,
    val supportMultipleWindows: Boolean? = null,
    val cacheMode: Int? = null,

    val webViewType: String? = null,
    val closeWebViewUrl : String? = null,

    val supportThirdPartyCookies: Boolean = false,
    val loadsImagesAutomatically: Boolean = false,
    val supportPageStartInterceptUrl: Boolean = false,

    val httpAuth : Boolean = false,
    val visibility : Int = View.VISIBLE
)

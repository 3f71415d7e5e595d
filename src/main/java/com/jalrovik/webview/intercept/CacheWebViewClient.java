/*
 * Serves a web page and its resources from local sources before the network, and tags each page
 * with where its main document came from. shouldInterceptRequest screens requests and passes
 * eligible GETs to interceptRequest. That method tries, in order, a cached file path, an
 * offline-resource interceptor, the network engine's cache, a preload resolver and, last, a
 * synchronous network fetch. setFinType records the main document's source in the static
 * finTypesMap, and addHeaders copies that tag into each response's cwa-Type header along with
 * content-type and caching headers. Cache hits and preload hits also start a background re-fetch
 * through h5Cache.
 */
package com.jalrovik.webview.intercept;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrovik.jsbridge.JSBridgeBean;
import com.jalrovik.jsbridge.JSIBindUtil;
import com.jalrovik.jsbridge.JsCallMethodCheck;
import com.jalrovik.jsbridge.utils.MimeTypeUtils;
import com.jalrovik.webview.offline.FileResponseFactory;
import com.jalrovik.webview.offline.OfflineCache;
import com.jalrovik.webview.offline.OfflineResponseResolver;
import com.jalrovik.webview.offline.interceptor.OfflineResProxy;
import com.jalrovik.webview.util.URLUtil;
import com.jalrovik.webview.util.WebRequestUtil;
import com.jalrovik.webview.web.TimeoutCheckWebView;
import com.jalrovik.webview.web.WalletWebViewClient;
import com.nearme.common.util.AppContextUtil;
import com.nearme.network.exception.BaseDALException;

import concurrent.executor.BackgroundExecutor;
import app.network.NetworkEngine;
import netrequest.NetRequest;
import registry.ServiceLocator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CacheWebViewClient extends WebViewClient {
	private static final String REQ_LAST_MODIFIED = "last-modified";
	private static final String REQ_CACHE_CONTROL = "Cache-Control";
	private static final String REQ_CONTENT_TYPE = "Content-Type";
	private static final String REQ_CWA_TYPE = "cwa-Type";
	/**
	 * Id of the useNativeCacheResource bridge method, checked for each page before intercepting;
	 * it stays 0 if that bridge bean is not registered.
	 */
	private int methodId;
	public static Map<String, String> finTypesMap = Collections.synchronizedMap(new HashMap<String, String>());
	private TimeoutCheckWebView.LoadResTypeListener loadResTypeListener;

	/**
	 * Supplies the Referer header for the payment-host branch of shouldInterceptRequest.
	 */
	protected WalletWebViewClient.WebViewDelegate mainWebViewDelegate;

	public CacheWebViewClient() {
		JSBridgeBean jsBridgeBean = JSIBindUtil.getInstance().findJSBridgeBean("useNativeCacheResource");
		if (jsBridgeBean != null) {
			methodId = jsBridgeBean.getMethodId();
		}
	}

	/**
	 * When the response has no headers, builds a fresh map with Content-Type, cwa-Type and, for
	 * non-HTML types, a 300-second Cache-Control. Otherwise it adds last-modified (current epoch
	 * millis) and Cache-Control only where missing, and always overwrites cwa-Type. An unknown
	 * MIME type ("") counts as non-HTML, and a page not yet tagged gets an empty cwa-Type.
	 */
	private void addHeaders(String htmlUrl, String url, WebResourceResponse response) {
		String mimeType = getMimeType(url);
		Uri htmlUri = Uri.parse(htmlUrl);
		String htmlKey = htmlUri.getHost() + htmlUri.getPath();
		String finType = finTypesMap.get(htmlKey) == null ? "" : finTypesMap.get(htmlKey);
		Map<String, String> map = response.getResponseHeaders();
		if (map == null) {
			map = new HashMap<String, String>();
			map.put(REQ_CONTENT_TYPE, mimeType);
			map.put(REQ_CWA_TYPE, finType);
			if (!mimeType.toLowerCase().contains("html")) {
				map.put(REQ_CACHE_CONTROL, " max-age=300");
			}
		} else {
			if (!map.containsKey(REQ_LAST_MODIFIED)) {
				map.put(REQ_LAST_MODIFIED, System.currentTimeMillis() + "");
			}
			if (!map.containsKey(REQ_CACHE_CONTROL) && !mimeType.toLowerCase().contains("html")) {
				map.put(REQ_CACHE_CONTROL, " max-age=300");
			}
			map.put(REQ_CWA_TYPE, finType);
		}
		response.setResponseHeaders(map);
	}

	private String getMimeType(String url) {
		String mimeType = MimeTypeUtils.getMIMEType(url);
		if (!TextUtils.isEmpty(mimeType)) {
			return mimeType;
		}
		Uri u = Uri.parse(url);
		String path = u.getPath();
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		if (path.endsWith("/")) {
			return "text/html";
		}
		return "";
	}

	/**
	 * Re-requests the resource in the background so the cached copy is refreshed.
	 */
	private void h5Cache(final NetRequest<WebResourceResponse> netRequest) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					((NetworkEngine)ServiceLocator.getRegistry(AppContextUtil.getContext()).getService("netengine"))
							.executeSync(netRequest);
				} catch (Throwable throwable) {
					Log.w("TAG", "H5Cache request form net err:" + throwable.getLocalizedMessage());
				}
			}
		};
		// The re-fetched response is discarded, and any error is logged rather than thrown back to
		// the WebView.
		BackgroundExecutor.getExecutor().execute(runnable);
	}

	/**
	 * Intercept request，try to hit cache，search network otherwise
	 * @return response
	 */
	private WebResourceResponse interceptRequest(WebView view, String htmlUrl, String url,
	                                             Map<String, String> headers) {
		Log.i("OkWebViewClient", "interceptRequest:url=" + url);

		//search local resource
		String localPath = OfflineCache.findCachedPath(url);
		// A path that is found but yields no file response falls through to the next source.
		if (!TextUtils.isEmpty(localPath)) {
			WebResourceResponse response = FileResponseFactory.createFileResponse(localPath);
			if (response != null) {
				setFinType(htmlUrl, url, "direct");
				Log.i("OkWebViewClient", "hit offlineUtils :url=" + url);
				return response;
			}
		}
		//search offline resource
		if (OfflineResProxy.INSTANCE.getWebRequestInterceptor() != null) {
			WebResourceResponse offlineResponse = OfflineResProxy.INSTANCE.getWebRequestInterceptor().interception(htmlUrl,
					url, headers);
			if (offlineResponse != null) {
				setFinType(htmlUrl, url, "offline");
				return offlineResponse;
			}
		}
		// search cache
		NetRequest<WebResourceResponse> netRequest = null;
		NetworkEngine networkEngine = (NetworkEngine)ServiceLocator.getRegistry(AppContextUtil.getContext()).getService("netengine");
		netRequest = WebRequestUtil.getNetRequest(url, headers);
		WebResourceResponse cacheResponse = null;
		try {
			cacheResponse = networkEngine.getCachedData(netRequest);
		} catch (BaseDALException e) {
			e.printStackTrace();
		}
		// The stored copy is returned only when the page is set for native-cache priority or the
		// cached response passes the Cache-Control check. Otherwise it stays in cacheResponse
		// without being returned yet.
		if (URLUtil.isNativeCachePriority(getWebviewOrgUrl())
				//只有明确指定了Cache-Control头字段，才优先选择本地资源
				|| WebRequestUtil.isHitCacheControl(cacheResponse)) {
			try {
				if (cacheResponse != null) {
					setFinType(htmlUrl, url, "online");
					Log.d("OkWebViewClient", "hit cache:" + url);
					h5Cache(netRequest);
					return cacheResponse;
				} else {
					Log.i("OkWebViewClient", "no hit cache:" + netRequest.getUrl());
				}
			} catch (Throwable e) {
				Log.w("OkWebViewClient", "getCacheWebResp:" + e.getMessage());
			}
		}
		WebResourceResponse offlineResponse = OfflineResponseResolver.getOfflineResponse(url);
		if (offlineResponse != null) {
			setFinType(htmlUrl, url, "preload");
			h5Cache(netRequest);
			return offlineResponse;
		}

		//search online
		try {
			// If this fetch throws, cacheResponse still holds what the cache lookup returned, so a
			// stored copy skipped above becomes the result. With no stored copy the method returns
			// null, and the page is tagged "online" either way.
			cacheResponse = networkEngine.executeSync(netRequest);
		} catch (Throwable t) {
			t.printStackTrace();
			Log.w("OkWebViewClient", "getNetWebResp:" + t.getMessage());
		}
		Log.i("OkWebViewClient", " hit BuildInUtils cache:" + netRequest.getUrl());
		setFinType(htmlUrl, url, "online");
		return cacheResponse;
	}

	/**
	 * Acts only for the main document, that is, when the resource URL equals the page URL exactly.
	 * The listener is told on every such load, while the map is written only when the tag is new
	 * or changed.
	 */
	private void setFinType(String htmlUrl, String url, String finType) {
		if (!TextUtils.equals(htmlUrl, url)) {
			return;
		}
		if (loadResTypeListener != null) {
			loadResTypeListener.onStartLoadResType(finType);
		}
		Uri uri = Uri.parse(htmlUrl);
		String htmlKey = uri.getHost() + uri.getPath();
		if (!finTypesMap.containsKey(htmlKey) || !TextUtils.equals(finTypesMap.get(htmlKey), finType)) {
			finTypesMap.put(htmlKey, finType);
		}

	}

	public String getWebviewOrgUrl() {
		throw null;
	}

	public void setLoadResTypeListener(TimeoutCheckWebView.LoadResTypeListener listener) {
		this.loadResTypeListener = listener;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		String url = request.getUrl().toString();
		// The request's own header map gets the delegate's Referer added before a synchronous
		// fetch. A null response, as after a BaseDALException, lets the WebView load the URL
		// itself.
		if (url.startsWith("https://wx.tenpay.com/")) {
			//wechat microPayment
			Map<String, String> headers = request.getRequestHeaders();
			headers.put("Referer", mainWebViewDelegate.getReferer());
			NetRequest<WebResourceResponse> netRequest = WebRequestUtil.getNetRequest(request.getUrl().toString(), headers);
			WebResourceResponse response = null;
			try {
				response = ((NetworkEngine)ServiceLocator.getRegistry(AppContextUtil.getContext())
						.getService("netengine"))
						.executeSync(netRequest);
			} catch (BaseDALException e) {
				e.printStackTrace();
			}
			return response;
		}
		// POST requests and devices below Lollipop skip every local lookup and go to the default
		// handling.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				&& !("POST".equalsIgnoreCase(request.getMethod()))
				) {
			String htmlUrl = getWebviewOrgUrl();
			if (URLUtil.needNativeProxy(htmlUrl)) {
				String requestUrl = request.getUrl().toString();
				Log.i("OkWebViewClient", " shouldInterceptRequest" + requestUrl);
				// Only a URL that URLUtil.isMimeUrl accepts, or the page URL itself (compared
				// ignoring case), is intercepted, and only when the page may call the
				// useNativeCacheResource bridge method.
				if ((URLUtil.isMimeUrl(requestUrl) || htmlUrl.equalsIgnoreCase(requestUrl))
						&& JsCallMethodCheck.isInvokeNativeMethod(htmlUrl, methodId)) {
					WebResourceResponse response = interceptRequest(view, htmlUrl, requestUrl, request.getRequestHeaders());
					if (response != null) {
						Log.d("shouldInterceptRequest", "html=" + htmlUrl);
						addHeaders(htmlUrl, requestUrl, response);
						Log.i("OkWebViewClient", "hit cache:" + requestUrl);
						return response;
					} else {
						Log.i("OkWebViewClient", " no hit any cache:" + requestUrl);
					}
				}
			}

		}

		return super.shouldInterceptRequest(view, request);
	}

	/**
	 * This string-only overload does no interception and always defers to the default behaviour.
	 */
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		return super.shouldInterceptRequest(view, url);
	}

}

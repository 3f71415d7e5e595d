/*
 * Exposes utilities to scripts: MD5 hashing, Base64 coding, dp and pixel conversion, logging and
 * URL coding. Byte results are wrapped in BytesWrapper. Dimension helpers use the context from
 * DynamicUiConfig. Invalid input gives null from the decoding and hashing methods but an empty
 * string from encode.
 */
package app.zenvanor;

import android.util.Base64;

import com.heytap.nearx.dynamicui.deobfuscated.IBytes;

import app.modules.ExposedMethod;
import app.util4.DimensionUtil;
import dynamic.bridge.DeepLinkOpener;
import dynamicui.core.DynamicUiConfig;

import logging.Logger;
import utils.Md5Utils;
import android.text.TextUtils;

import luaapi.BytesWrapper;
import luaapi.UrlCodec;

public class UtilBridge implements DeepLinkOpener {
    @ExposedMethod
    public IBytes bytesToMD5Bytes(final IBytes bytes) {
        if (null == bytes || null == bytes.getArrayByte()) {
            return null;
        }
        return new BytesWrapper(Md5Utils.md5Bytes(bytes.getArrayByte()));
    }

    @ExposedMethod
    public IBytes decode(final String data, final String flag) {
        if (null == data)
            return null;

        try {
            if ("url_safe".equalsIgnoreCase(flag))
                return new BytesWrapper(Base64.decode(data, Base64.URL_SAFE));
            else
                return new BytesWrapper(Base64.decode(data, Base64.DEFAULT));
        } catch (Exception e) {
            Logger.exception("DynamicFunTool", "decode exception: ", e);
            return null;
        }
    }

    @ExposedMethod
    public int dip2px(final int dip) {
        return DimensionUtil.dip2px(DynamicUiConfig.getContext(), dip);
    }

    @ExposedMethod
    public String encode(final IBytes bytes, final String flag) {
        if (null == bytes || null == bytes.getArrayByte()) {
            // A missing array gives an empty string, not null, so scripts can always concatenate
            // the result.
            return "";
        }

        try {
            if ("no_padding".equalsIgnoreCase(flag))
                return Base64.encodeToString(bytes.getArrayByte(), Base64.NO_PADDING);
            else if ("no_wrap".equalsIgnoreCase(flag))
                return Base64.encodeToString(bytes.getArrayByte(), Base64.NO_WRAP);
            else if ("crlf".equalsIgnoreCase(flag))
                return Base64.encodeToString(bytes.getArrayByte(), Base64.CRLF);
            else if ("url_safe".equalsIgnoreCase(flag))
                return Base64.encodeToString(bytes.getArrayByte(), Base64.URL_SAFE);
            else
                return Base64.encodeToString(bytes.getArrayByte(), Base64.DEFAULT);
        } catch (Exception e) {
            Logger.exception("DynamicFunTool", "encode exception: ", e);
            return "";
        }
    }

    @ExposedMethod
    public void logD(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    @ExposedMethod
    public void logE(String tag, String msg) {
        // No throwable is available from a script, so null is passed for the exception argument.
        Logger.error(tag, msg, null);
    }

    @ExposedMethod
    public void logW(String tag, String msg) {
        Logger.warn(tag, msg, null);
    }

    @ExposedMethod
    public int px2dip(final int px) {
        return DimensionUtil.px2dip(DynamicUiConfig.getContext(), px);
    }

    @ExposedMethod
    public IBytes stringToMD5Bytes(final String text) {
        // Empty or null text gives null instead of a hash of the empty string.
        return TextUtils.isEmpty(text) ? null : new BytesWrapper(Md5Utils.md5Bytes(text));
    }

    @ExposedMethod
    public String toMD5(final String text) {
        // Returns the MD5 as a hex string; for empty or null text the result is null.
        return TextUtils.isEmpty(text) ? null : Md5Utils.md5Hex(text);
    }

    @ExposedMethod
    public String urlDecode(final String text) {
        return UrlCodec.decode(text);
    }

    @ExposedMethod
    public String urlEncode(final String text) {
        return UrlCodec.encode(text);
    }
}

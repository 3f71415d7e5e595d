/*
 * Picks a font size at which text fits a given width, by measuring it, and counts label length in
 * full-width character units, where a CJK ideograph is one unit and any other character is half a
 * unit.
 */
package com.oplus.pay.trade.utils;

import android.text.TextPaint;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.basic.AppContext;
import com.oplus.pay.basic.util.ui.DisplayUtil;

public class TextSizeUtils {


    public static ChangeQuickRedirect changeQuickRedirect;

    /*
     * 根据内容长度自适应字号,如果有默认后缀（比如代金券中的"还可减"，放在数值后）的话，后缀长度仅计算一次，
     * 并默认以剩余空间尽可能放大所显示内容*/
    public static int fitTextSize(int renderWidth, String mainText, int slabTextSize, String slabText, int slabSuffixFontSize) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{Integer.valueOf(renderWidth), mainText, Integer.valueOf(slabTextSize), slabText, Integer.valueOf(slabSuffixFontSize)}, null, changeQuickRedirect, true, 19232, new Class[]{Integer.TYPE, String.class, Integer.TYPE, String.class, Integer.TYPE}, Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        // A non-positive width or empty main text returns 0 without measuring anything.
        if (renderWidth <= 0 || TextUtils.isEmpty(mainText)) {
            return 0;
        }

        int fitfontSize;
        float slabTextWidth = 0;
        // The suffix is measured once, at its own dp size, and its width is held fixed while only
        // the main text shrinks.
        if (!TextUtils.isEmpty(slabText)) {
            TextPaint suffixPaint = new TextPaint();
            suffixPaint.setTextSize(DisplayUtil.dpToPx(AppContext.getGlobalContext(), slabSuffixFontSize));
            slabTextWidth = suffixPaint.measureText(slabText);
        }
        TextPaint mainPaint = new TextPaint();
        // The result is in pixels, not dp; the search starts from slabTextSize converted to px.
        fitfontSize = DisplayUtil.dpToPx(AppContext.getGlobalContext(), slabTextSize);
        mainPaint.setTextSize(fitfontSize);
        // Shrinks by 2px per step until main text plus suffix plus a 2dp margin fits, or the next
        // step would leave no positive size. A 20dp start at density 3 tries 60, 58, 56… px.
        while (fitfontSize - 2 > 0 && (mainPaint.measureText(mainText) + slabTextWidth + DisplayUtil.dpToPx(AppContext.getGlobalContext(), 2.0f)) > renderWidth) {
            fitfontSize -= 2;
            mainPaint.setTextSize(fitfontSize);
        }
        // The loop can stop at 1 or 2px while the text still overflows, so a returned size does
        // not guarantee a fit.
        return fitfontSize;
    }

    //获取字符串长度
    public static int getTextLength(String promotionLabelText) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{promotionLabelText}, null, changeQuickRedirect, true, 19237, new Class[]{String.class}, Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        int length = 0;
        if (promotionLabelText == null) {
            return 0;
        }
        for (int i = 0; i < promotionLabelText.length(); i++) {
            String temp = promotionLabelText.substring(i, i + 1);
            // Only characters from U+4E00 to U+9FA5 count 2. Each UTF-16 char is checked on its
            // own, so a surrogate pair counts 1 per half, 2 in total.
            if (temp.matches("[\\u4E00-\\u9FA5]")) {
                length += 2;   //是汉字长度按2计算
            } else {
                length += 1;
            }
        }
        // Halving rounds up: "满100减" sums 2+1+1+1+2 = 7 and returns 4.
        if (length % 2 == 0) {
            length = length / 2;
        } else {
            length = length / 2 + 1;
        }
        return length;
    }
}

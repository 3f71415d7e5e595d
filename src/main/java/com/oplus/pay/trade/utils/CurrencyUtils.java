/*
 * Static helpers that turn amounts and currency codes into display text.
 */
package com.oplus.pay.trade.utils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;
import com.oplus.pay.basic.AppContext;

public class CurrencyUtils {


    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * 格式化数字显示
     *
     * @param number 待格式数字
     * @return 为整数时不带小数部分的字符串
     */
    public static String formatNumber(float number) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{Float.valueOf(number)}, null, changeQuickRedirect, true, 19282, new Class[]{Float.TYPE}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Casting truncates toward zero; when the result equals the value, the integer string
        // drops the trailing ".0". So 12.0f gives "12" and 12.5f gives "12.5". Values beyond int
        // range clamp on the cast, fail the check, and print in float form such as "1.0E10".
        int temp = (int) number;
        if (temp == number) {
            return temp + "";
        } else {
            return number + "";
        }
    }

    public static String getCurrencySymbol(int payCurrencyIsoCoin) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{Integer.valueOf(payCurrencyIsoCoin)}, null, changeQuickRedirect, true, 19283, new Class[]{Integer.TYPE}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        return (2 == payCurrencyIsoCoin) ? "\u00a5"
                : AppContext.getGlobalContext() == null ? "\u00a5" : AppContext.getGlobalContext().getString(R.string.kebi);
    }
}

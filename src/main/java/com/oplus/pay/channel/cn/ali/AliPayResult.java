/*
 * Wraps the result map from an Alipay payment call, keeping its resultStatus, memo and result
 * entries. getResultMessage turns the status code into a Chinese description using a fixed static
 * table, and returns "其他错误" for any code the table does not hold.
 */
package com.oplus.pay.channel.cn.ali;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.HashMap;
import java.util.Map;

public class AliPayResult {
  public static ChangeQuickRedirect changeQuickRedirect;
  // 支付宝返回码与对应说明
  private static final Map<String, String> resultMessages = new HashMap<>();

  static {
    // Filled once when the class loads; keys match by exact string, so "9000" is found but " 9000"
    // is not.
    resultMessages.put("9000", "支付成功");
    resultMessages.put("8000", "支付结果确认中");
    resultMessages.put("4000", "系统异常");
    resultMessages.put("4001", "数据格式不正确");
    resultMessages.put("6001", "用户中途取消支付操作");
    resultMessages.put("4003", "该用户绑定的支付宝账户被冻结或不允许支付");
    resultMessages.put("4004", "该用户已解除绑定");
    resultMessages.put("4005", "绑定失败或没有绑定");
    resultMessages.put("4006", "订单支付失败");
    resultMessages.put("4010", "重新绑定账户");
    resultMessages.put("6000", "支付服务正在进行升级操作");
    resultMessages.put("7001", "网页支付失败");
  }

  /**
   * These defaults are always overwritten in the constructor, and Map.get gives null for a missing
   * key.
   */
  private String resultStatus = "";
  private String memo = "";
  private String result = "";

  /**
   * 根据返回码构造支付结果
   *
   * @param rawResult 原始返回码
   */
  public AliPayResult(Map<String, String> rawResult) {
    // rawResult must not be null; each absent entry leaves its field null.
    resultStatus = rawResult.get("resultStatus");
    memo = rawResult.get("memo");
    result = rawResult.get("result");
  }

  public String getMemo() {
    return memo;
  }

  public String getResultStatus() {
    return resultStatus;
  }

  public String getResultMessage() {
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 2076, new Class[]{}, String.class);
    if (proxyResult.isSupported) {
      return (String) proxyResult.result;
    }
    // A null or unknown status falls through to the fallback, since the table has no null key; for
    // example "6001" finds its entry while "1234" returns "其他错误".
    if (resultMessages.containsKey(resultStatus)) {
      return resultMessages.get(resultStatus);
    } else {
      return "其他错误";
    }
  }

  @Override
  public String toString() {
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 2078, new Class[]{}, String.class);
    if (proxyResult.isSupported) {
      return (String) proxyResult.result;
    }
    // Null fields print as "null" in the concatenation.
    return "AlipayResult [resultStatus=" + resultStatus + ", memo=" + memo + ", result=" + result
        + "]";
  }
}

/*
 * Setter-only payload that launchApp serializes to JSON and appends to a deep-link URI. Which
 * fields are set depends on the authorization type. Unset strings stay null and Gson leaves them
 * out by default, while external is always written, as false unless set.
 */
package jdpay.author;

@td.KeepFields
public class PayRequestParams {
 private boolean external;
 private String extraInfo;
 private String merchant;
 private String openType;
 private String orderId;
 private String signData;
 private String thirdAppKey;
 private String webUrl;

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public void setThirdAppKey(String thirdAppKey) {
        this.thirdAppKey = thirdAppKey;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}

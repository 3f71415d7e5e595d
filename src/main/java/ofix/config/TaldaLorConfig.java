/*
 * Holds push settings. The constructor stores its three arguments as appKey, regId and label,
 * while appId and appSecret have no setter and stay null. Getters expose only appKey, regId and
 * label.
 */
package ofix.config;

/**
 * <p>
 * TaldaLor 配置，构造时只设置 appKey、regId 和 label。
 * </p>
 */
public class TaldaLorConfig {

    private String appId;
    private String appKey;
    private String appSecret;

    private String regId;
    private String label;


    /**
     * Whatever their parameter names, the second argument becomes regId and the third becomes
     * label.
     */
    public TaldaLorConfig(String appKey, String getuiRegisterId, String oeMsubModuleName) {

        this.appKey = appKey;
        this.regId = getuiRegisterId;
        this.label = oeMsubModuleName;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getLabel() {
        return label;
    }

    public String getRegId() {
        return regId;
    }

    @Override
    public String toString() {
        // All five fields are printed, so unset ones such as appId show as null.
        return "TaldaLorConfig{" +
                "appId='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", appSecret='" + appSecret + '\'' +
                ", regId='" + regId + '\'' +
                ", label='" + label + '\'' +
                '}';
    }
}

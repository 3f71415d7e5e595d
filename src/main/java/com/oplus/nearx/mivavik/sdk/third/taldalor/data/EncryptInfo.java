package com.oplus.nearx.mivavik.sdk.third.taldalor.data;

import java.io.Serializable;

/** How a downloaded patch is checked: the digest kind ("md5", "sha1", "sha256") and its value. */
public class EncryptInfo implements Serializable {
    private String encryptType;
    private String encryptValue;

    public String getEncryptType() {
        return encryptType;
    }

    public void setEncryptType(String encryptType) {
        this.encryptType = encryptType;
    }

    public String getEncryptValue() {
        return encryptValue;
    }

    public void setEncryptValue(String encryptValue) {
        this.encryptValue = encryptValue;
    }

    @Override
    public String toString() {
        return "EncryptInfo{encryptType='" + encryptType + "', encryptValue='" + encryptValue + "'}";
    }
}

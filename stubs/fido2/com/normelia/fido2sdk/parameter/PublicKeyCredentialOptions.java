// Stand-in for the FIDO2 SDK's common request options (com.normelia.fido2sdk.parameter, not
// served): challenge, timeout, extensions and the authenticator menu index.
package com.normelia.fido2sdk.parameter;

import java.util.Map;

public abstract class PublicKeyCredentialOptions {
    private byte[] challenge;
    private Double timeoutSeconds;
    private Map<String, Object> extensions;
    private int akIndex;

    public byte[] getChallenge() {
        return challenge;
    }

    public void setChallenge(byte[] challenge) {
        this.challenge = challenge;
    }

    public Double getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds(Double timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public Map<String, Object> getExtensions() {
        return extensions;
    }

    public void setExtensions(Map<String, Object> extensions) {
        this.extensions = extensions;
    }

    public int getAkIndex() {
        return akIndex;
    }

    public void setAkIndex(int akIndex) {
        this.akIndex = akIndex;
    }
}

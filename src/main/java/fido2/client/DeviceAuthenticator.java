/*
 * An Authenticator that also carries a session id and exposes a setter for the clientVersion field
 * it inherits; setListener only delegates to the parent.
 */
package fido2.client;

import com.normelia.fido2sdk.Authenticator;

public final class DeviceAuthenticator extends Authenticator {
    public DeviceAuthenticator(String aaguid, String name, UVM uvm, SecurityLevel securityLevel, Platform platform) {
        super(aaguid, name, uvm, securityLevel, platform);
    }
    
    @Override
    public final void setListener(AuthenticatorCallback l) {
        super.setListener(l);
    }

    /**
     * Public and mutable, so it can be set directly or through setSessionId.
     */
    public String sessionId;

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final void setClientVersion(String version) {
        this.clientVersion = version;
    }
}

// Stand-in for the FIDO2 SDK's stored-credential entry (fido2.api, not served): the fields the client fills.
package fido2.api;

public class CredentialInfo {
    public String userName, credentialId, displayName, rpId;

    public void setUserName(String v) { userName = v; }

    public void setCredentialId(String v) { credentialId = v; }

    public void setDisplayName(String v) { displayName = v; }

    public void setRpId(String v) { rpId = v; }
}

// Stand-in for the FIDO2 SDK's authenticator answer (com.normelia.fido2sdk.osec.bean, not served):
// the fields an authenticator's JSON reply carries.
package com.normelia.fido2sdk.osec.bean;

public class ClientMessageData {
    public int errorCode;
    public String errorMessage;
    public byte[] authenticatorData;
    public byte[] clientDataJson;
    public byte[] signature;
    public byte[] attestationObject;
    public byte[] credentialId;
    public byte[] userHandle;
    public byte[] devicePubKey;
    public byte[] credentialList;
    public byte[] nonSupportCert;
    public String[] transports;
}

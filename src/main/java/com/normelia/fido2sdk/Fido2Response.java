/*
 * Result object passed to Fido2Sdk callbacks. It carries the request id, a ResponseData with
 * assertion, credential id, and client and authenticator data maps, plus a list of credential
 * infos.
 */
package com.normelia.fido2sdk;

import java.util.List;
import java.util.Map;

import fido2.api.CredentialInfo;

public class Fido2Response {

  public String getRequestId() {
    return requestId;
  }

  private String requestId;

  private ResponseData response;

  private List<CredentialInfo> extras;

  public ResponseData getResponse() {
    return response;
  }

  /**
   * Both setOperation and setFlag accept a value but store nothing, so neither value can be read
   * back.
   */
  public void setOperation(Operation operation) {}

  public void setFlag(boolean flag) {}

  public void setResponse(ResponseData responseData) {
    response = responseData;
  }

  public void setExtras(List<CredentialInfo> credentialInfos) {
    extras = credentialInfos;
  }

  public void setRequestId(String requestId) {
    this.requestId = requestId;
  }

  public enum Operation {
    REGISTRATION, AUTHENTICATION, QUERY, DELETE
  }

  /**
   * Plain holder whose setters keep the given references, so callers share the maps with this
   * object.
   */
  public static class ResponseData {

    private String assertion;

    private String credentialId;

    private Map<String, Object> clientData;

    private Map<String, Object> authData;

    public Map<String, Object> getAuthData() {
      return authData;
    }

    public String getAssertion() {
      return assertion;
    }

    public Map<String, Object> getClientData() {
      return clientData;
    }

    public String getCredentialId() {
      return credentialId;
    }

    public void setAuthData(Map<String, Object> authData) {
      this.authData = authData;
    }

    public void setAssertion(String assertion) {
      this.assertion = assertion;
    }

    public void setClientData(Map<String, Object> clientData) {
      this.clientData = clientData;
    }

    public void setCredentialId(String credentialId) {
      this.credentialId = credentialId;
    }
  }
}

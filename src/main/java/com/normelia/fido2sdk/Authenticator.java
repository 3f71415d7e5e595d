/*
 * Describes one authenticator: its auth type, identifier, user-verification method, security level
 * and manufacturer, plus client and TA versions set after construction. The class is abstract, so
 * a subclass is needed. Three nested enums map four-digit code strings to constants. Each lookup
 * falls back to a NULL constant when no code matches. toString prints every field for logging.
 */
package com.normelia.fido2sdk;

import fido2.client.AuthenticatorCallback;

public abstract class Authenticator {
  private final String authType;

  private final String aaguid;

  private final UVM uvm;

  private final SecurityLevel securityLevel;

  private final Platform platform;

  /**
   * Protected and never assigned here, so getClientVersion returns null until a subclass sets it;
   * Fido2Sdk.supportsCapacity parses it as an int.
   */
  protected String clientVersion;

  private String taVersion;

  public Authenticator(
      String authType,
      String aaguid,
      UVM uvm,
      SecurityLevel securityLevel,
      Platform platform) {
    this.authType = authType;
    this.aaguid = aaguid;
    this.uvm = uvm;
    this.securityLevel = securityLevel;
    this.platform = platform;
  }

  public String getAuthType() {
    return authType;
  }

  public String getClientVersion() {
    return clientVersion;
  }

  public Platform getPlatform() {
    return platform;
  }

  /**
   * Does nothing here; a subclass can override it to receive authenticator callbacks.
   */
  public void setListener(AuthenticatorCallback listener) {
  }

  public void setTaVersion(String taVersion) {
    this.taVersion = taVersion;
  }

  @Override
  public String toString() {
    return "Authenticator{" + "aaguid='"
        + aaguid + '\''
        + ", uvm="
        + uvm
        + ", platform="
        + platform
        + ", securityLevel="
        + securityLevel
        + ", authType='"
        + authType
        + '\''
        + ", clientVersion="
        + clientVersion
        + ", taVersion="
        + taVersion
        + '}';
  }

  public enum Platform {
    GOOGLE("0000"), HUAWEI("0100"), VIVO("0200"), OPPO("0300"), HONOR("0400"), XIAOMI("0500"), MEIZU("0600"), XINGJI("0700"), NIO("0800"), NULL("");

    private final String value;

    Platform(String value) {
      this.value = value;
    }

    /**
     * Linear scan with equals on the stored code, so a null or unknown code returns NULL; "0300"
     * gives OPPO and "9999" gives NULL.
     */
    public static Platform getManufacture(String find) {
      for (Platform platform : values()) {
        if (platform.value.equals(find)) {
          return platform;
        }
      }
      return NULL;
    }
  }

  public enum SecurityLevel {
    SE("0001"), TEE("0002"), KEYSTORE("0003"), NULL("");

    private final String value;

    SecurityLevel(String value) {
      this.value = value;
    }

    /**
     * Same lookup pattern: "0002" gives TEE, and an unmatched code gives NULL.
     */
    public static SecurityLevel getSecurityLevel(String find) {
      for (SecurityLevel security : values()) {
        if (security.value.equals(find)) {
          return security;
        }
      }
      return NULL;
    }
  }

  public enum UVM {
    SILENT("0000"), FINGERPRINT("0001"), FACE("0002"), PIN("0003"), NULL("");

    private final String value;

    UVM(String value) {
      this.value = value;
    }

    /**
     * Same lookup pattern: "0001" yields FINGERPRINT.
     */
    public static UVM getUVM(String find) {
      for (UVM uvm : values()) {
        if (uvm.value.equals(find)) {
          return uvm;
        }
      }
      return NULL;
    }
  }
}

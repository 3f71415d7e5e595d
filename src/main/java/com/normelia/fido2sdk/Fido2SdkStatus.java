/*
 * Catalog of SDK status codes, each pairing a number with a message template. Codes run from 500
 * to 513, then 522 and 523. Templates containing %1$s take one argument through the varargs
 * getMessage.
 */
package com.normelia.fido2sdk;

public enum Fido2SdkStatus {
  SDK_ERROR(500, "fido2sdk run error:%1$s"),
  NO_SUPPORT(501, "not supported, because %1$s"),
  TIMEOUT(502, "time out"),
  USER_CANCEL(503, "user cancel"),
  NOT_SECURITY(504, "not security"),
  ERROR_REQUEST_CONVERT(505, "convert Fido2Request error:%1$s"),
  ERROR_REQUEST_PARAMETER(506, "request parameter error:%1$s"),
  ERROR_RESPONSE_FIDO2(507, "fido2 response error:%1$s"),
  ERROR_RESPONSE_PARSE(508, "fido2 response parse error:%1$s"),
  REPEAT_REGISTRATION(509, "Already registered, please do not register again."),
  NOT_REGISTERED(510, "Not yet registered, please register first."),
  NOT_CREDENTIALS(511, "credentials not found"),
  UV_MISMATCH(512, "user verification mismatch"),
  AGAIN_LATER(513, "Please try again later"),

  STORE_FULL(522, "The TA storage space is full."),
  USE_PASSWORD(523, "Switch to password payment");

  private final int code;
  private final String message;

  Fido2SdkStatus(int code, String message) {
    this.code = code;
    this.message = message;
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  /**
   * Fills the template with String.format, e.g. NO_SUPPORT.getMessage("no TEE") gives "not
   * supported, because no TEE". A template without a placeholder comes back unchanged and extra
   * arguments are ignored.
   */
  public String getMessage(Object... param) {
    return String.format(message, param);
  }
}

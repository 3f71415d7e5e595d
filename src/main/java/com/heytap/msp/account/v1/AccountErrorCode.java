/*
 * Error codes: ERROR_BRIDGE when the bridge call itself throws, ERROR_FAILURE when parsing a
 * response fails.
 */
package com.heytap.msp.account.v1;

public class AccountErrorCode {
   public static int ERROR_BRIDGE = 1;
   public static int ERROR_FAILURE = 2;
}

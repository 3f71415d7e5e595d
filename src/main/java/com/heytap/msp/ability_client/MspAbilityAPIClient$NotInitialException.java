/*
 * Checked exception whose fixed message says init(Context context) must be called first.
 */
package com.heytap.msp.ability_client;

public class MspAbilityAPIClient$NotInitialException extends Exception {
   MspAbilityAPIClient$NotInitialException() {
      super("call init(Context context) before use this class");
   }
}

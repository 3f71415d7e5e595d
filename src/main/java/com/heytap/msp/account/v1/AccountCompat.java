/*
 * Plain holder that Gson fills from the service's JSON response; fields whose keys are absent stay
 * null, and toString prints every field in quotes, including null.
 */
package com.heytap.msp.account.v1;

public class AccountCompat {
   public String accountName;
   public String authToken;
   public String ssoid;
   public String deviceId;
   public String classifyByAge;

   @Override
   public String toString() {
      return "AccountCompat{accountName='" + this.accountName + '\'' + ", authToken='" + this.authToken + '\'' + ", ssoid='" + this.ssoid + '\'' + ", deviceId='" + this.deviceId + '\'' + ", classifyByAge='" + this.classifyByAge + '\'' + '}';
   }
}

// Stand-in for the account SDK's signed-in account (not served).
package com.heytap.usercenter.accountsdk.model;

public class AccountEntity {
    public String ssoid;
    public String accountName;
    public String authToken;
    public String country;
}

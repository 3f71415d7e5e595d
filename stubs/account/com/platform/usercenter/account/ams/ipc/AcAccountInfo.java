// Stand-in for the account SDK's account details (not served).
package com.platform.usercenter.account.ams.ipc;

public class AcAccountInfo {
    private final String ssoid;
    private final String accountName;
    private final String country;

    public AcAccountInfo(String ssoid, String accountName, String country) {
        this.ssoid = ssoid;
        this.accountName = accountName;
        this.country = country;
    }

    public String getSsoid() {
        return ssoid;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getCountry() {
        return country;
    }

    @Override
    public String toString() {
        return "AcAccountInfo{ssoid=" + ssoid + ", accountName=" + accountName + ", country=" + country + "}";
    }
}

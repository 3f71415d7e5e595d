// Stand-in for the account SDK's account details (not served).
package com.platform.usercenter.account.ams.ipc;

public class AcAccountInfo {
    private final String ssoid;
    private final String accountName;
    private final String country;
    private final String classifyByAge;

    public AcAccountInfo(String ssoid, String accountName, String country, String classifyByAge) {
        this.ssoid = ssoid;
        this.accountName = accountName;
        this.country = country;
        this.classifyByAge = classifyByAge;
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

    public String getClassifyByAge() {
        return classifyByAge;
    }

    @Override
    public String toString() {
        return "AcAccountInfo{ssoid=" + ssoid + ", accountName=" + accountName + ", country=" + country + "}";
    }
}

// Stand-in for the account SDK's account-name answer (not served).
package com.heytap.usercenter.accountsdk;

public class AccountResult {
    private boolean canJump2Bind;
    private String oldUserName;
    private int resultCode;
    private String resultMsg;

    public boolean isCanJump2Bind() {
        return canJump2Bind;
    }

    public void setCanJump2Bind(boolean canJump2Bind) {
        this.canJump2Bind = canJump2Bind;
    }

    public String getOldUserName() {
        return oldUserName;
    }

    public void setOldUserName(String oldUserName) {
        this.oldUserName = oldUserName;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}

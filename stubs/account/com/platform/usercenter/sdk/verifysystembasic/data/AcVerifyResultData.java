// Stand-in for the account SDK's risk-check answer (not served).
package com.platform.usercenter.sdk.verifysystembasic.data;

public class AcVerifyResultData {
    private final int code;
    private final String msg;
    private final String ticket;
    private final String businessId;
    private final String requestCode;

    public AcVerifyResultData(int code, String msg, String ticket, String businessId, String requestCode) {
        this.code = code;
        this.msg = msg;
        this.ticket = ticket;
        this.businessId = businessId;
        this.requestCode = requestCode;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getTicket() {
        return ticket;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getRequestCode() {
        return requestCode;
    }

    public String toText() {
        return "AcVerifyResultData{code=" + code + ", msg=" + msg + ", businessId=" + businessId
                + ", requestCode=" + requestCode + "}";
    }
}

/*
 * Plain holder of string event fields and an int typ, with public constants for the event type
 * values 4 through 7 and 701. No accessors appear on it.
 */
package jdpay.author;

@td.KeepFields
public class EventParams {
    public static final int TYPE_EXIT = 701;
    public final static int TYPE_BUSINESS = 4;//业务事件类型 （包括交易，用户，卡券，密码，绑卡等）
    public final static int TYPE_CLICK = 5;//click 事件交互
    public static final int TYPE_DISPLAY = 6;
    public static final int TYPE_PAGE = 7;
    private String apn;
    private String appId;
    private String appSource;
    private String apv;
    private String bid;
    private String bsi;
    private String ctm;
    private String ctp;
    private String dvc;
    private String ex1;
    private String jvr;
    private String osp;
    private String osv;
    private String paid;
    private String param_json;
    private String payParam;
    private String pin;
    private String ptKey;
    private String ptm;
    private String sessionKey;
    private String sty;
    private int typ;
}

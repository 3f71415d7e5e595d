/*
 * Builds the key-value maps sent as tracking events: one each for saving, recovering and clearing
 * an order, one for writing a pay result back, and three for handing results back, starting a
 * scheme link and a failed scheme start. Each builder fills a fresh HashMap with fixed keys,
 * copies every argument under a key of the same name, and returns the map wrapped read-only. The
 * first four builders use category 2015101 and set report to DCSPR, while the last three use
 * 2015104 and set uploadNow instead. In all seven, log_tag repeats categoryId and dcs_upload is
 * enable.
 */
package paymentresult

import java.util.Collections
import java.util.HashMap

object ResultReportBuilder{
    /**清除订单结果上报*/
    @JvmStatic
    fun buildClearOrderReport(traceId:String,bizNode:String,result:String,reason:String,token:String,bizResult:String,bizCode:String,bizErrorMsg:String):Map<String,String> {
        // Fixed keys and argument keys never collide, so no argument can overwrite method_id or
        // any other fixed value. Because the parameters are non-null Kotlin Strings, a Java caller
        // passing null fails at the call, before any key is written.
        val map2   =  HashMap<String,String>()
        map2["method_id"]="event_id_clear_odrer_mmkv_result"//上报事件的ID
        map2["categoryId"]="2015101"
        map2["log_tag"]="2015101" //埋点模块名称
        map2["event_id"]="event_id_clear_odrer_mmkv_result" //事件名称
        map2["traceId"]=traceId
        map2["bizNode"]=bizNode
        map2["result"]=result
        map2["reason"]=reason
        map2["token"]=token
        map2["bizResult"]=bizResult
        map2["bizCode"]=bizCode
        map2["bizErrorMsg"]=bizErrorMsg
        map2["report"]="DCSPR" // 指定上报至DCSPR event
        map2["dcs_upload"]="enable" //上报开关
        // The wrapper is not a copy, but map2 never leaves this method, so the returned map cannot
        // change afterwards and any put on it throws UnsupportedOperationException.
        return Collections.unmodifiableMap(map2)
    }
    /**恢复订单结果上报*/
    @JvmStatic
    fun buildRecoveryReport(traceId:String,bizNode:String,result:String,reason:String,token:String,bizResult:String,bizCode:String,bizErrorMsg:String):Map<String,String> {
        val map2   =  HashMap<String,String>()
        // Keys match the clear-order map exactly. Only method_id and event_id differ, which is
        // what tells the three order events apart, and in these builders the two always hold the
        // same text.
        map2["method_id"]="event_id_recovey_result_mmkv"//上报事件的ID
        map2["categoryId"]="2015101"
        map2["log_tag"]="2015101" //埋点模块名称
        map2["event_id"]="event_id_recovey_result_mmkv" //事件名称
        map2["traceId"]=traceId
        map2["bizNode"]=bizNode
        map2["result"]=result
        map2["reason"]=reason
        map2["token"]=token
        map2["bizResult"]=bizResult
        map2["bizCode"]=bizCode
        map2["bizErrorMsg"]=bizErrorMsg
        map2["report"]="DCSPR" // 指定上报至DCSPR event
        map2["dcs_upload"]="enable" //上报开关
        return Collections.unmodifiableMap(map2)
    }
    /**订单保存结果上报*/
    @JvmStatic
    fun buildSaveOrderReport(traceId:String,bizNode:String,result:String,reason:String,token:String,bizResult:String,bizCode:String,bizErrorMsg:String):Map<String,String> {
        val map2   =  HashMap<String,String>()
        map2["method_id"]="event_id_save_odrer_mmkv_result"//上报事件的ID
        map2["categoryId"]="2015101"
        map2["log_tag"]="2015101" //埋点模块名称
        map2["event_id"]="event_id_save_odrer_mmkv_result" //事件名称
        map2["traceId"]=traceId
        map2["bizNode"]=bizNode
        map2["result"]=result
        map2["reason"]=reason
        map2["token"]=token
        map2["bizResult"]=bizResult
        map2["bizCode"]=bizCode
        map2["bizErrorMsg"]=bizErrorMsg
        map2["report"]="DCSPR" // 指定上报至DCSPR event
        map2["dcs_upload"]="enable" //上报开关
        return Collections.unmodifiableMap(map2)
    }

    /**上报APP回写支付结果到支付中心*/
    @JvmStatic
    fun buildPayResultNotifyReport(
        code: String,
        token: String,
        bizNode: String,
        traceId: String,
        traceSource: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String,
        payBizScene: String,
        order: String,
        prePayToken: String,
        outputResult: String
    ): Map<String, String> {
        // Beyond the order builders' keys this adds code, traceSource, payBizScene, order,
        // prePayToken, outputResult and a fixed dataType. It takes no result or reason.
        val map2 = HashMap<String, String>()
        map2["method_id"] =
            "event_id_transaction_payresult_notify_result"//上报事件的ID
        map2["categoryId"] = "2015101"
        map2["log_tag"] = "2015101" //埋点模块名称
        map2["event_id"] = "event_id_transaction_payresult_notify_result" //事件名称
        map2["code"] = code
        map2["token"] = token
        map2["bizNode"] = bizNode
        map2["traceId"] = traceId
        map2["traceSource"] = traceSource
        map2["bizCode"] = bizCode
        map2["bizResult"] = bizResult
        map2["bizErrorMsg"] = bizErrorMsg
        map2["payBizScene"] = payBizScene
        map2["report"] = "DCSPR" // 指定上报至DCSPR event
        map2["dcs_upload"] = "enable" //上报开关
        // dataType is always 1 here, and no other builder sets it.
        map2["dataType"] = "1"
        map2["order"] = order
        map2["prePayToken"] = prePayToken
        map2["outputResult"] = outputResult

        return Collections.unmodifiableMap(map2)
    }

    /**上报APP把预回写参数返回pay-sdk事件*/
    @JvmStatic
    fun buildPayResultNotifyEventReport(
        code: String,
        payChannel: String,
        order: String,
        prePayToken: String,
        deepLink: String,
        reportByPaySdk: String,
        msg: String,
        token: String,
        partnerId: String
    ): Map<String, String> {
        // From here on the category is 2015104, and event_id is method_id with an event_id_
        // prefix, whereas the 2015101 builders use the same text for both.
        val map2 = HashMap<String, String>()
        map2["method_id"] = "payresult_notify_result"
        map2["categoryId"] = "2015104"
        map2["log_tag"] = "2015104"
        map2["event_id"] = "event_id_payresult_notify_result"
        map2["code"] = code
        map2["payChannel"] = payChannel
        map2["order"] = order
        map2["prePayToken"] = prePayToken
        map2["deepLink"] = deepLink
        map2["reportByPaySdk"] = reportByPaySdk
        map2["msg"] = msg
        map2["token"] = token;
        map2["partnerId"] = partnerId
        map2["dcs_upload"] = "enable"
        // uploadNow is Y on every call. These maps carry no report key, unlike the first four.
        map2["uploadNow"] = "Y"
        return Collections.unmodifiableMap(map2);
    }

    /**
     * Takes the same arguments as buildPayResultNotifyEventReport plus canHandle and
     * schemePackageName, and writes them under scheme-specific ids. canHandle arrives as a String,
     * so the caller chooses its text.
     */
    @JvmStatic
    fun buildSchemeStartReport(
        code: String,
        payChannel: String,
        order: String,
        prePayToken: String,
        deepLink: String,
        reportByPaySdk: String,
        msg: String,
        token: String,
        partnerId: String,
        canHandle: String,
        schemePackageName: String,
    ): Map<String, String> {
        val map2 = HashMap<String, String>()
        map2["method_id"] = "payresult_notify_result_scheme"
        map2["categoryId"] = "2015104"
        map2["log_tag"] = "2015104"
        map2["event_id"] = "event_id_payresult_notify_result_scheme"
        map2["code"] = code
        map2["payChannel"] = payChannel
        map2["order"] = order
        map2["prePayToken"] = prePayToken
        map2["deepLink"] = deepLink
        map2["reportByPaySdk"] = reportByPaySdk
        map2["msg"] = msg
        map2["token"] = token;
        map2["partnerId"] = partnerId
        map2["canHandle"] = canHandle
        map2["schemePackageName"] = schemePackageName;
        map2["dcs_upload"] = "enable"
        map2["uploadNow"] = "Y"
        return Collections.unmodifiableMap(map2);
    }

    /**
     * Same as buildSchemeStartReport with one extra argument, expMsg. Apart from it, only
     * method_id and event_id differ, so a scheme start and its failure report share every other
     * field.
     */
    @JvmStatic
    fun buildSchemeStartFailReport(
        code: String,
        payChannel: String,
        order: String,
        prePayToken: String,
        deepLink: String,
        reportByPaySdk: String,
        msg: String,
        token: String,
        partnerId: String,
        canHandle: String,
        expMsg: String,
        schemePackageName: String,
    ): Map<String, String> {
        val map2 = HashMap<String, String>()
        map2["method_id"] = "payresult_notify_result_scheme_start_fail"
        map2["categoryId"] = "2015104"
        map2["log_tag"] = "2015104"
        map2["event_id"] = "event_id_payresult_notify_result_scheme_start_fail"
        map2["code"] = code
        map2["payChannel"] = payChannel
        map2["order"] = order
        map2["prePayToken"] = prePayToken
        map2["deepLink"] = deepLink
        map2["reportByPaySdk"] = reportByPaySdk
        map2["msg"] = msg
        map2["token"] = token;
        map2["partnerId"] = partnerId
        map2["canHandle"] = canHandle
        // expMsg is stored as given, so an empty message still produces the key rather than
        // leaving it out, as with every argument here.
        map2["expMsg"] = expMsg
        map2["schemePackageName"] = schemePackageName;
        map2["dcs_upload"] = "enable"
        map2["uploadNow"] = "Y"
        return Collections.unmodifiableMap(map2);
    }
}

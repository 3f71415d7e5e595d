/*
 * Handles the app's payment push broadcast. It checks the intent action, pulls payReqId and
 * prePayToken from the nested JSON in the "pushMsg" extra, and then decides whether the process
 * was restarted by comparing the current pid with one stored through CacheHelper. After a restart
 * it reloads saved payment data from ProcessRecoveryHelper and shows the outcome through
 * OutcomesHelper; otherwise it does nothing extra. In both cases the raw message is then forwarded
 * to PushObserverRegistry. Each step also emits a tracking event or a trace map built by the
 * private helpers below; only isProcessDeath changes state, by rewriting the stored pid.
 */
package com.oplus.pay.diff.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Process
import androidx.annotation.Keep
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionResultStatusCodes
import com.oplus.pay.outcomes.OutcomesHelper
import com.platform.usercenter.trace.rumtime.AutoTrace
import org.json.JSONObject
import app.payment.ProcessRecoveryHelper
import pay.storage.CacheHelper
import up.TradeTraceIdHelper
import unnamed.EventArguments

@Keep
class PushBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        PayLogUtil.logInfo("PushBroadcastReceiver onReceive")
        // The expected action is the package name plus a fixed suffix. With a null context the
        // template yields "null.pay.push.action.push.msg", so the broadcast is accepted only if
        // its action is exactly that string.
        if (intent?.action == "${context?.packageName}.pay.push.action.push.msg") {
            // A matching action without a "pushMsg" string extra is dropped silently: no tracking
            // event, no recovery check and no observer dispatch.
            intent?.extras?.getString("pushMsg")?.let { pushMsg ->
                eventIdReceiveMspBroadcast("success")
                PayLogUtil.logInfoWithTag("PushBroadcastReceiver", "PushBroadcastReceiver onReceive: start")
                // 添加全链路 traceId 统计
                val pushAction = intent?.action ?: ""
                // Falls back to "empty" so every trace map below gets a non-null trace id.
                val traceId = TradeTraceIdHelper.getTradeTraceId() ?: "empty"
                var prePayToken = ""
                var payReqId = ""
                // The ids sit in a second JSON object stored as a string under "payMsgContent". A
                // missing key parses as "{}" and leaves both ids empty, and any parse failure is
                // swallowed, so the message still goes on with empty ids.
                try {
                    val outerJson = JSONObject(pushMsg)
                    val innerJsonStr = outerJson.optString("payMsgContent", "{}")
                    val innerJson = JSONObject(innerJsonStr)
                    payReqId = innerJson.optString("payReqId", "")
                    prePayToken = innerJson.optString("prePayToken", "")
                } catch (t: Throwable) {
                    eventIdReceiveMspBroadcast("json parse failed")
                    PayLogUtil.logErrorWithTag("PushBroadcastReceiver", "Parse push message failed: ${t.message}")
                }
                // Always reports a matching action here, since this branch is reached only after
                // the action check passed.
                tracePushReceived(traceId, payReqId, prePayToken, pushAction, true)
                // 检查进程是否被杀，如果进程被杀，需要后台恢复支付流程
                PayLogUtil.logInfoWithTag("PushBroadcastReceiver", "onReceive: chrck isProcessDeath")
                // Must run once per message. When it finds a new pid it stores it, so a second
                // call in the same process would return false.
                if (isProcessDeath(traceId, payReqId)) {
                    PayLogUtil.logWarnWithTag("PushBroadcastReceiver", "onReceive: isProcessDeath true")
                    context?.let {
                        // 统计恢复开始
                        val recoveryStartTime = System.currentTimeMillis()
                        try {
                            PayLogUtil.logInfoWithTag("PushBroadcastReceiver", "onReceive: prePayToken=$prePayToken")
                            if (payReqId.isEmpty()) {
                                PayLogUtil.logErrorWithTag("PushBroadcastReceiver", "onReceive: payReqId null")
                                eventIdReceiveMspBroadcast("payReqId is empty when process death")
                                // 进程被杀但payReqId为空，记录恢复失败
                                traceMmkvRecoveryFail(
                                    traceId = traceId,
                                    payReqId = payReqId,
                                    prePayToken = prePayToken,
                                    hasData = false,
                                    startTime = recoveryStartTime,
                                    failReason = "payReqId_empty",
                                    errorCode = TransactionResultStatusCodes.CODE_05_004_0002
                                )
                                // Leaves only the let block, skipping recovery; the observer
                                // dispatch below still runs.
                                return@let
                            } else {
                                // 进程被杀且有数据，开始恢复
                                traceMmkvRecoveryStart(traceId, payReqId, prePayToken)
                            }
                            // 从本地mmkv中获取之前的数据跳转到支付结果页
                            //直接恢复 outcomesParam 参数数据
                            PayLogUtil.logInfoWithTag("PushBroadcastReceiver", "onReceive: getSavedPaymentData")
                            // A null result means there is nothing to restore, and it is traced as
                            // data_null below.
                            val outcomesParam = ProcessRecoveryHelper.getSavedPaymentData()
                            if (outcomesParam != null) {
                                PayLogUtil.logInfoWithTag("PushBroadcastReceiver", "onReceive: outcomesParam recover success")
                                // MMKV恢复成功
                                traceMmkvRecoverySuccess(traceId, payReqId, prePayToken, recoveryStartTime)
                                // Kept in its own try so that a failure while showing the result
                                // is reported only as an event. By then the recovery success has
                                // already been traced, so the outer catch does not count it as a
                                // recovery failure.
                                try {
                                    PayLogUtil.logInfoWithTag("PushBroadcastReceiver", "onReceive: showResult background")
                                    OutcomesHelper.startOutcomes(null, outcomesParam, false)
                                    eventIdReceiveMspBroadcast("process death recovery success")
                                } catch (e: Throwable) {
                                    PayLogUtil.logErrorWithTag("PushBroadcastReceiver", "onReceive: showResult error exception=${e.message}")
                                    eventIdReceiveMspBroadcast("showResult failed: ${e.message}")
                                }
                            } else {
                                PayLogUtil.logErrorWithTag("PushBroadcastReceiver", "onReceive: MMKV recover err，outcomesParam is null ")
                                // MMKV数据为空，记录恢复失败
                                traceMmkvRecoveryFail(
                                    traceId = traceId,
                                    payReqId = payReqId,
                                    prePayToken = prePayToken,
                                    hasData = false,
                                    startTime = recoveryStartTime,
                                    failReason = "data_null",
                                    errorCode = TransactionResultStatusCodes.CODE_05_004_0003
                                )
                            }
                        } catch (e: Throwable) {
                            // Catches failures from the saved-data lookup or the trace calls;
                            // errors from showing the result never reach here.
                            PayLogUtil.logErrorWithTag("PushBroadcastReceiver", "onReceive:  exception=${e.message}")
                            // 恢复过程中发生异常，记录恢复失败
                            traceMmkvRecoveryFail(
                                traceId = traceId,
                                payReqId = payReqId,
                                prePayToken = prePayToken,
                                hasData = false,
                                startTime = recoveryStartTime,
                                failReason = "exception",
                                errorCode = TransactionResultStatusCodes.CODE_05_004_0004,
                                exception = e
                            )
                        }
                    } ?: run {
                        // Runs only when context is null, because the let block otherwise yields
                        // Unit, including after return@let.
                        PayLogUtil.logErrorWithTag("PushBroadcastReceiver", "onReceive: context is null")
                        eventIdReceiveMspBroadcast("context is null when process death")
                    }
                } else {
                    PayLogUtil.logInfoWithTag("PushBroadcastReceiver", "onReceive: normal process")
                    // 进程正常，正常处理推送消息回调
                }
                // 通知注册的观察者
                PayLogUtil.logInfoWithTag("PushBroadcastReceiver", "onReceive: notify observer")
                // Reached for every message that carried a pushMsg, whatever the pid check or
                // recovery outcome, so observers always get the raw, unparsed string.
                PushObserverRegistry.dispatchPushMessage(pushMsg)
            }
        } else {
            // Covers both a different action and a null intent.
            PayLogUtil.logErrorWithTag("PushBroadcastReceiver", "onReceive: action expected=${context?.packageName}.pay.push.action.push.msg, actual=${intent?.action}")
            eventIdReceiveMspBroadcast("action not equal ${context?.packageName}.pay.push.action.push.msg")
        }
    }
    
    /**
     * 收到广播的事件id
     */
    private fun eventIdReceiveMspBroadcast(msg: String) {
        // Wraps the message in a receive-broadcast event and uploads it through AutoTrace. It is
        // used for every outcome, from success to each failure path.
        EventArguments.receiveMspBroadcast(msg).let {
            AutoTrace.get().upload(it)
        }
    }
    
    /**
     * 判断进程是否被杀
     */
    private fun isProcessDeath(traceId: String, payReqId: String): Boolean {
        // The pid is compared as a string because the cache holds it as one.
        val currProcessId = Process.myPid().toString()
        // A missing key reads as "-1", which never equals a real pid, so the first message with no
        // stored value counts as a process death.
        val oldProcessId = CacheHelper.open().getString("KEY_CURRENT_PROCESS_ID", "-1")
        // Example: a stored "1234" and a current "5678" give true, and "5678" is stored. The next
        // message in the same process then reads "5678" and gets false.
        val isProcessDeath = currProcessId != oldProcessId
        PayLogUtil.logInfoWithTag("PushBroadcastReceiver", "isProcessDeath: currProcessId=$currProcessId, oldProcessId=$oldProcessId, isProcessDeath=$isProcessDeath")
        traceProcessDeathCheck(traceId, payReqId, currProcessId, oldProcessId, isProcessDeath)
        if (isProcessDeath) {
            PayLogUtil.logWarnWithTag("PushBroadcastReceiver", "isProcessDeath: isProcessDeath true")
            // 进程被杀，记录进程死亡检测
            traceProcessDeathDetected(traceId, payReqId, currProcessId, oldProcessId)
            // 刷新当前进程ID记录
            CacheHelper.open().putString("KEY_CURRENT_PROCESS_ID", currProcessId)
            PayLogUtil.logInfoWithTag("PushBroadcastReceiver", "isProcessDeath: now currProcessId=$currProcessId")
        } else {
            PayLogUtil.logDebugWithTag("PushBroadcastReceiver", "isProcessDeath: process normal")
            // 进程正常
        }
        return isProcessDeath
    }

    /**
     * 推送消息接收统计
     */
    private fun tracePushReceived(
        traceId: String,
        payReqId: String,
        prePayToken: String,
        pushAction: String,
        isActionMatch: Boolean
    ) {
        // Each trace map carries the trace id, the TRANSACTION_RESULT node and a result. This one
        // adds the push ids and the action.
        val parameter = mutableMapOf<String, String>()
        parameter[BizKeyType.KEY_TRACE_ID.value] = traceId
        parameter[BizKeyType.KEY_BIZ_NODE.value] = BizNode.TRANSACTION_RESULT.value
        parameter[BizKeyType.KEY_PRE_TOKEN.value] = prePayToken
        parameter[BizKeyType.KEY_BIZ_RESULT.value] = BizResult.SUCCESS.value
        parameter[BizKeyType.KEY_BIZ_CODE.value] = TransactionResultStatusCodes.CODE_05_001_0000.statusCode
        parameter["payReqId"] = payReqId
        parameter["pushAction"] = pushAction
        // Flags are sent as "1" or "0" strings because the map holds only strings.
        parameter["isActionMatch"] = if (isActionMatch) "1" else "0"
        
        PushTraceHelper.tracePushReceived(parameter)
    }
    
    /**
     * 进程死亡检测统计
     */
    private fun traceProcessDeathCheck(
        traceId: String,
        payReqId: String,
        currentProcessId: String,
        savedProcessId: String?,
        isProcessDeath: Boolean
    ) {
        val parameter = mutableMapOf<String, String>()
        parameter[BizKeyType.KEY_TRACE_ID.value] = traceId
        parameter[BizKeyType.KEY_BIZ_NODE.value] = BizNode.TRANSACTION_RESULT.value
        parameter[BizKeyType.KEY_BIZ_RESULT.value] = BizResult.SUCCESS.value
        // 0001 marks a detected restart and 0000 a pid match. The biz result stays SUCCESS either
        // way, since the check itself did not fail.
        parameter[BizKeyType.KEY_BIZ_CODE.value] = if (isProcessDeath) {
            TransactionResultStatusCodes.CODE_05_002_0001.statusCode
        } else {
            TransactionResultStatusCodes.CODE_05_002_0000.statusCode
        }
        parameter["payReqId"] = payReqId
        parameter["currentProcessId"] = currentProcessId
        // A null saved pid is reported as "-1", the same value the cache read uses for a missing
        // key.
        parameter["savedProcessId"] = savedProcessId ?: "-1"
        parameter["isProcessDeath"] = if (isProcessDeath) "1" else "0"
        
        PushTraceHelper.traceProcessDeathCheck(parameter)
    }
    
    /**
     * 进程死亡检测统计
     */
    private fun traceProcessDeathDetected(
        traceId: String,
        payReqId: String,
        currentProcessId: String,
        savedProcessId: String?
    ) {
        val parameter = mutableMapOf<String, String>()
        parameter[BizKeyType.KEY_TRACE_ID.value] = traceId
        parameter[BizKeyType.KEY_BIZ_NODE.value] = BizNode.TRANSACTION_RESULT.value
        parameter[BizKeyType.KEY_BIZ_RESULT.value] = BizResult.SUCCESS.value
        parameter[BizKeyType.KEY_BIZ_CODE.value] = TransactionResultStatusCodes.CODE_05_003_0000.statusCode
        parameter["payReqId"] = payReqId
        parameter["currentProcessId"] = currentProcessId
        parameter["savedProcessId"] = savedProcessId ?: "-1"
        // Wall-clock milliseconds at the moment of tracing, unlike the elapsed times reported by
        // the recovery traces.
        parameter["processCheckTime"] = System.currentTimeMillis().toString()
        
        PushTraceHelper.traceProcessDeathDetected(parameter)
    }
    
    /**
     * MMKV恢复统计 - 开始
     */
    private fun traceMmkvRecoveryStart(
        traceId: String,
        payReqId: String,
        prePayToken: String
    ) {
        val parameter = mutableMapOf<String, String>()
        parameter[BizKeyType.KEY_TRACE_ID.value] = traceId
        parameter[BizKeyType.KEY_BIZ_NODE.value] = BizNode.TRANSACTION_RESULT.value
        parameter[BizKeyType.KEY_PRE_TOKEN.value] = prePayToken
        parameter[BizKeyType.KEY_BIZ_RESULT.value] = BizResult.SUCCESS.value
        // Sent only when payReqId is non-empty, before the saved payment data is read.
        parameter[BizKeyType.KEY_BIZ_CODE.value] = TransactionResultStatusCodes.CODE_05_004_0000.statusCode
        parameter["payReqId"] = payReqId
        
        PushTraceHelper.traceMmkvRecoveryStart(parameter)
    }
    
    /**
     * MMKV恢复统计 - 成功
     */
    private fun traceMmkvRecoverySuccess(
        traceId: String,
        payReqId: String,
        prePayToken: String,
        startTime: Long
    ) {
        val parameter = mutableMapOf<String, String>()
        parameter[BizKeyType.KEY_TRACE_ID.value] = traceId
        parameter[BizKeyType.KEY_BIZ_NODE.value] = BizNode.TRANSACTION_RESULT.value
        parameter[BizKeyType.KEY_PRE_TOKEN.value] = prePayToken
        parameter[BizKeyType.KEY_BIZ_RESULT.value] = BizResult.SUCCESS.value
        parameter[BizKeyType.KEY_BIZ_CODE.value] = TransactionResultStatusCodes.CODE_05_004_0001.statusCode
        parameter["payReqId"] = payReqId
        parameter["hasData"] = "1"
        // Elapsed milliseconds since onReceive took recoveryStartTime; for example, a start of
        // 1000 and a current time of 1045 give "45".
        parameter["recoveryTime"] = (System.currentTimeMillis() - startTime).toString()
        parameter["recoveryResult"] = "success"
        
        PushTraceHelper.traceMmkvRecoverySuccess(parameter)
    }
    
    /**
     * MMKV恢复统计 - 失败
     */
    private fun traceMmkvRecoveryFail(
        traceId: String,
        payReqId: String,
        prePayToken: String,
        hasData: Boolean,
        startTime: Long,
        failReason: String,
        errorCode: TransactionResultStatusCodes,
        exception: Throwable? = null
    ) {
        val parameter = mutableMapOf<String, String>()
        parameter[BizKeyType.KEY_TRACE_ID.value] = traceId
        parameter[BizKeyType.KEY_BIZ_NODE.value] = BizNode.TRANSACTION_RESULT.value
        parameter[BizKeyType.KEY_PRE_TOKEN.value] = prePayToken
        // Marks the result as ERROR and carries the caller's status code: 0002, 0003 or 0004,
        // depending on where recovery stopped.
        parameter[BizKeyType.KEY_BIZ_RESULT.value] = BizResult.ERROR.value
        parameter[BizKeyType.KEY_BIZ_CODE.value] = errorCode.statusCode
        // Prefers the exception's message when one is passed and otherwise uses the code's desc;
        // only the catch path in onReceive passes an exception.
        parameter[BizKeyType.KEY_BIZ_ERROR_MSG.value] = exception?.message ?: errorCode.desc
        parameter["payReqId"] = payReqId
        // Each caller in this class passes false, so this is sent as "0".
        parameter["hasData"] = if (hasData) "1" else "0"
        parameter["recoveryTime"] = (System.currentTimeMillis() - startTime).toString()
        parameter["recoveryReason"] = failReason
        
        PushTraceHelper.traceMmkvRecoveryFail(parameter)
    }
}

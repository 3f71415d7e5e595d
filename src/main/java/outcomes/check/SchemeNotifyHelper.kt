/*
 * Sends a payment result to a calling app by launching an ACTION_VIEW intent on a custom-scheme
 * URI, restricted to the scheme package, and uploads a trace report of the outcome. notifyScheme
 * builds the URI with buildResultUri and asks the package manager whether any activity resolves
 * it. It starts the activity only in that case, then reports through reportSchemeStart or
 * reportSchemeStartFail. Most report uploads are wrapped in runCatching. encodeParam
 * percent-encodes most query values.
 */
package outcomes.check

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import app.log.LogRouter
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.outcomes.OutcomesParam
import com.platform.usercenter.trace.rumtime.AutoTrace
import paymentresult.ResultReportBuilder
import java.net.URLEncoder

object SchemeNotifyHelper {

    private const val TAG = "SchemeNotifyHelper"

    /**
     * 通过 scheme 将支付结果通知给调用方应用，并上报通知结果。
     */
    @JvmStatic
    fun notifyScheme(context: Context, param: OutcomesParam, code: OutcomesCode) {
        val partnerOrder = param.bizExt.partnerOrder
        PayLogUtil.logErrorWithTag(
            TAG,
            "[SchemeNotify] in: channelId=${param.channelId}, appPkg=${param.appPackage}, schemePkg=${param.bizExt.schemePackageName}, payOrder=${param.payOrder}, partnerOrder=$partnerOrder"
        )

        // 强制要求 schemePackageName 不为空，为空直接返回
        val schemePackageName = param.bizExt.schemePackageName
        // A null or empty package name stops here, so extra always ends up as an empty string in
        // this fail report.
        if (TextUtils.isEmpty(schemePackageName)) {
            PayLogUtil.logErrorWithTag(TAG, "[SchemeNotify] resolve scheme fail, skip. schemePackageName is null")
            reportSchemeStartFail(
                context, param, code,
                failReason = "schemePackageName is null",
                extra = "${schemePackageName ?: ""}"
            )
            return
        }
        PayLogUtil.logErrorWithTag(TAG, "[SchemeNotify] resolved schemePackageName=$schemePackageName")

        // getSchemeName returns a constant, so every result URI uses the same scheme.
        val schemeName = getSchemeName(context)
        try {
            val uri = buildResultUri(schemeName, param, code)
            // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity; starting an
            // activity from such a context without it throws.
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // This is always true here because empty names returned earlier; setPackage limits
                // resolution to that one app.
                if (!schemePackageName.isNullOrEmpty()) {
                    setPackage(schemePackageName)
                }
            }
            PayLogUtil.logErrorWithTag(TAG, "[SchemeNotify] hostPkg=$schemePackageName, uri=$uri")

            // With the package set, an empty list means startActivity would throw
            // ActivityNotFoundException, so the launch is skipped rather than attempted.
            val resolvers = context.packageManager.queryIntentActivities(intent, 0)
            val canHandle = resolvers.isNotEmpty()
            PayLogUtil.logErrorWithTag(TAG, "[SchemeNotify] resolvers=${resolvers.size}, pkg=${intent.`package`}")
            if (!canHandle) {
                runCatching {
                    reportSchemeStartFail(
                        context, param, code,
                        failReason = "has no handler",
                        extra = "${schemePackageName ?: ""}"
                    )
                }
                PayLogUtil.logErrorWithTag(
                    TAG,
                    "[SchemeNotify] no Activity can handle, skip. uri=$uri, pkg=${intent.`package`}"
                )
            } else {
                context.startActivity(intent)
                PayLogUtil.logErrorWithTag(TAG, "[SchemeNotify] started OK. pkg=${intent.`package`} uri=$uri")
            }
            // The start report is uploaded in both branches, with canHandle recording whether a
            // launch happened, so the no-handler case produces both a fail and a start report.
            runCatching {
                reportSchemeStart(context, param, code, uri.toString(), schemePackageName, canHandle)
            }
        } catch (t: Exception) {
            // Exceptions from building the URI, querying resolvers or starting the activity land
            // here, and their toString becomes the fail reason.
            PayLogUtil.logErrorWithTag(TAG, "[SchemeNotify] send scheme error: $t")
            runCatching {
                reportSchemeStartFail(
                    context, param, code,
                    failReason = "$t",
                    extra = "${schemePackageName ?: ""}"
                )
            }
        }
    }

    private fun getSchemeName(context: Context): String? = "opluspay"

    /**
     * Assembles the result URI from encoded fields, falling back to code.msg when errorMsg is
     * null. For example, with code 1001 and message "pay ok" the URI begins
     * "<scheme>://payment.result?errCode=1001&message=pay+ok", since URLEncoder turns spaces into
     * "+". Missing values appear as empty "key=" pairs. countryCode is inserted without encoding.
     * The timestamp is taken at each call, so two builds for the same payment differ.
     */
    private fun buildResultUri(schemeName: String?, param: OutcomesParam, code: OutcomesCode): Uri {
        val errCode = encodeParam(code.code.toString())
        val errMsg = encodeParam(param.errorMsg ?: code.msg)
        val partnerOrder = encodeParam(param.bizExt.partnerOrder)
        val payOrder = encodeParam(param.payOrder)
        val channelId = encodeParam(param.channelId)
        val packageName = encodeParam(param.appPackage)
        val traceId = encodeParam(LogRouter.getTraceContext(param.bizExt.partnerOrder, param.bizExt.prePayToken))
        val partnerId = encodeParam(param.bizExt.partnerCode)
        val prePayToken = encodeParam(param.bizExt.prePayToken)
        val timestamp = System.currentTimeMillis()
        val ocAreaCode = param.bizExt.countryCode
        val uriString = "${schemeName}://payment.result" +
                "?errCode=$errCode" +
                "&message=$errMsg" +
                "&partnerOrder=$partnerOrder" +
                "&payOrder=$payOrder" +
                "&channelId=$channelId" +
                "&packageName=$packageName" +
                "&traceId=$traceId" +
                "&partnerId=$partnerId" +
                "&prePayToken=$prePayToken" +
                "&timestamp=$timestamp" +
                "&countryCode=$ocAreaCode"
        return Uri.parse(uriString)
    }

    /**
     * Uploads the scheme-start event with the URI actually launched and the real canHandle result;
     * null URI or package name are sent as empty strings.
     */
    private fun reportSchemeStart(
        context: Context,
        param: OutcomesParam,
        code: OutcomesCode,
        uriString: String?,
        schemePackageName: String?,
        canHandle: Boolean
    ) {
        AutoTrace.get().upload(
            ResultReportBuilder.buildSchemeStartReport(
                code = code.code.toString(),
                payChannel = param.channelId,
                order = param.bizExt.partnerOrder,
                prePayToken = param.bizExt.prePayToken ?: "",
                deepLink = uriString ?: "",
                reportByPaySdk = param.reportByPaySdk.toString(),
                msg = param.errorMsg ?: code.msg,
                token = param.bizExt.processToken,
                partnerId = param.bizExt.partnerCode,
                canHandle = canHandle.toString(),
                schemePackageName = schemePackageName ?: "",
            )
        )
    }

    /**
     * Rebuilds the deep link itself, because the caller may fail before any URI exists. If that
     * rebuild throws, deepLink is sent empty instead of aborting the report. canHandle is always
     * "false", and failReason is sent as expMsg.
     */
    private fun reportSchemeStartFail(
        context: Context,
        param: OutcomesParam,
        code: OutcomesCode,
        failReason: String?,
        extra: String,
    ) {
        AutoTrace.get().upload(
            ResultReportBuilder.buildSchemeStartFailReport(
                code = code.code.toString(),
                payChannel = param.channelId,
                order = param.bizExt.partnerOrder,
                prePayToken = param.bizExt.prePayToken ?: "",
                deepLink = try {
                    // The "?:" fallback cannot apply, since getSchemeName never returns null.
                    buildResultUri(
                        getSchemeName(context) ?: "opluspay", param, code
                    ).toString()
                } catch (ex: Exception) {
                    ""
                },
                reportByPaySdk = param.reportByPaySdk.toString(),
                msg = param.errorMsg ?: code.msg,
                token = param.bizExt.processToken,
                partnerId = param.bizExt.partnerCode,
                canHandle = "false",
                expMsg = failReason ?: "",
                schemePackageName = extra,
            )
        )
    }

    /**
     * Null or empty input yields "", so absent fields still produce their key in the URI.
     */
    private fun encodeParam(value: String?): String {
        if (value.isNullOrEmpty()) {
            return ""
        }
        return try {
            URLEncoder.encode(value, "UTF-8")
        } catch (e: Exception) {
            // If encoding throws, the raw value is returned unencoded and goes into the URI as is.
            value
        }
    }
}

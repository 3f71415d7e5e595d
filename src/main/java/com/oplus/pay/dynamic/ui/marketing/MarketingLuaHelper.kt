/*
 * Bridges Lua scripts to the marketing backend: it loads marketing bits and fetches a bit's text.
 * For each, it parses a JSON BizExt, starts the MarketingManager request on a background thread
 * and observes the returned LiveData on the activity's main thread, so results reach a Lua
 * callback. It also reports marketing events without a callback, styles a card item view and says
 * whether the build is not the China flavor. Parse failures are logged, and the call then ends
 * without a callback.
 */
package com.oplus.pay.dynamic.ui.marketing

import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import dynamic.bridge.DeepLinkOpener
import com.coui.appcompat.cardlist.a_2
import com.google.gson.reflect.TypeToken
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.marketing.model.request.MarketingBitParam
import com.oplus.pay.marketing.model.response.MarketingBitResponse
import concurrent.executor.BackgroundExecutor
import java.lang.reflect.Type
import json.GsonHolder
import lua.LuaCallInvoker
import app.modules.ExposedMethod
import org.luaj.vm2.LuaFunction

class MarketingLuaHelper : DeepLinkOpener {

    /**
     * Each TypeToken subclass keeps its generic argument at runtime, which Gson needs to build
     * List<MarketingBitResponse>; the three BizExt tokens describe the same type.
     */
    private class LoadBizExtTypeToken : TypeToken<BizExt>()
    private class ReceiveBizExtTypeToken : TypeToken<BizExt>()
    private class UploadBizExtTypeToken : TypeToken<BizExt>()
    private class BitResponseTypeToken : TypeToken<MarketingBitResponse>()
    private class BitResponseListTypeToken : TypeToken<List<MarketingBitResponse>>()

    @ExposedMethod
    fun isOversea(): Boolean {
        /**
         * True for every flavor that BizHelper does not report as China.
         */
        return !BizHelper.isFlavorChina()
    }

    @ExposedMethod
    fun loadMartingInfo(
        obj: Any,
        processToken: String,
        partnerOrder: String,
        bizExtStr: String,
        luaResponseCallback: LuaFunction,
    ) {
        PayLogUtil.logInfoWithTag(TAG, "loadMartingInfo")
        // Parsing and the request start are moved off the caller's thread; the Lua callback later
        // runs from the LiveData observer, not from here.
        BackgroundExecutor.execute {
            loadMartingInfoImpl(obj, bizExtStr, processToken, partnerOrder, luaResponseCallback)
        }
    }

    private fun loadMartingInfoImpl(
        obj: Any,
        bizExtStr: String,
        processToken: String,
        partnerOrder: String,
        luaResponseCallback: LuaFunction,
    ): Boolean {
        if (obj !is ComponentActivity) {
            // Without a ComponentActivity there is no LifecycleOwner to observe with, so nothing
            // is requested and Lua is never called back.
            return true
        }
        val bizExtTypeT: Type = LoadBizExtTypeToken().type
        val bizExt: BizExt? = try {
            // Malformed JSON is caught below and leaves bizExt null, which skips the request and
            // the callback.
            GsonHolder.gson.fromJson(bizExtStr, bizExtTypeT)
        } catch (e: Exception) {
            PayLogUtil.logError(e.message)
            null
        }

        bizExt?.let {
            // The third MarketingBitParam argument is an empty string here, while
            // receiveMarketingBit passes its assetToken in that position.
            val response: LiveData<Resource<List<MarketingBitResponse>>> = MarketingManager.getMarketingBits(MarketingBitParam(processToken, partnerOrder, "", it))
            // Observation is bound to the activity's lifecycle. Every later emission calls Lua
            // again.
            // Observation starts on the main thread (LiveData refuses a background one).
            obj.runOnUiThread { response.observe(obj) {
                when (it.status) {
                    // LOADING is ignored, so Lua only hears about SUCCESS and ERROR states.
                    Status.LOADING -> {

                    }

                    Status.SUCCESS -> {
                        PayLogUtil.logInfoWithTag(
                            TAG,
                            "loadMartingInfo#SUCCESS"
                        )
                        // Callback arguments are (true, code or "200", data as JSON or null); a
                        // SUCCESS with no code and no data arrives as (true, "200", nil).
                        LuaCallInvoker
                            .getInstance()
                            .call(
                                luaResponseCallback,
                                true, it.code
                                    ?: "200", if (null != it.data) GsonHolder.toJsonString(it.data) else null,
                            )
                    }
                    Status.ERROR ->{
                        PayLogUtil.logInfoWithTag(
                            TAG,
                            "loadMartingInfo#ERROR:${it.code} ${it.message}"
                        )
                        // Error callbacks use the same order with false and a default code of
                        // "-1", so Lua must tell the two cases apart by the first argument.
                        LuaCallInvoker
                            .getInstance()
                            .call(
                                luaResponseCallback,
                                false, it.code
                                    ?: "-1", if (null != it.data) GsonHolder.toJsonString(it.data) else null,
                            )
                    }
                }
            } }
        }
        return false
    }

    @ExposedMethod
    fun setItemCardBackground(itemView: View, pos: Int, total: Int) {
        PayLogUtil.logInfoWithTag(TAG, "setItemCardBackground")
        // The view's background is chosen from the item's position and the total count, both
        // passed straight through.
        a_2.d(itemView, a_2.a(pos, total))
    }

    @ExposedMethod
    fun receiveMarketingBit(
        obj: Any,
        processToken: String,
        partnerOrder: String, assetToken: String,
        bizExtStr: String,
        luaResponseCallback: LuaFunction
    ) {
        // Runs like loadMartingInfo: background parse and request, then observation on the main
        // thread.
        BackgroundExecutor.execute {
            receiveMarketingBitImpl(bizExtStr, processToken, partnerOrder, assetToken, obj, luaResponseCallback)
        }
    }

    private fun receiveMarketingBitImpl(
        bizExtStr: String,
        processToken: String,
        partnerOrder: String,
        assetToken: String,
        obj: Any,
        luaResponseCallback: LuaFunction,
    ) {
        if (obj !is ComponentActivity) {
            return
        }
        val bizExtTypeT: Type = ReceiveBizExtTypeToken().type
        val bizExt: BizExt? = try {
            GsonHolder.gson.fromJson(bizExtStr, bizExtTypeT)
        } catch (e: Exception) {
            PayLogUtil.logError(e.message)
            null
        }
        bizExt?.let {
            // assetToken goes into the param here, and the result type is a single String rather
            // than a list.
            val response: LiveData<Resource<String>> = MarketingManager.getMarketingBitText(MarketingBitParam(processToken, partnerOrder, assetToken, it))
            // Observation is tied to the activity's lifecycle, so each later emission while it is
            // active calls Lua again.
            obj.runOnUiThread { response.observe(obj) {
                when (it.status) {
                    Status.LOADING -> {

                    }

                    Status.SUCCESS -> {
                        PayLogUtil.logInfoWithTag(
                            TAG,
                            "loadMartingInfo#SUCCESS"
                        )
                        // This callback has one more argument than loadMartingInfo's: (true, code
                        // or "200", message or "", data JSON or null), e.g. null code and message
                        // give (true, "200", "", json).
                        LuaCallInvoker
                            .getInstance()
                            .call(
                                luaResponseCallback,
                                true, it.code ?: "200", it.message ?: "",
                                if (null != it.data) GsonHolder.toJsonString(it.data) else null,
                            )
                    }
                    Status.ERROR ->{
                        PayLogUtil.logInfoWithTag(
                            TAG,
                            "loadMartingInfo#ERROR:${it.code} ${it.message}"
                        )
                        // On error the order is the same as on success: (false, code or "-1",
                        // message or "", data JSON or null).
                        LuaCallInvoker
                            .getInstance()
                            .call(
                                luaResponseCallback,
                                false, it.code
                                    ?: "-1", it.message ?: "", if (null != it.data) GsonHolder.toJsonString(it.data) else null,
                            )
                    }
                }

            } }
        }
    }

    @ExposedMethod
    fun marketingEventUpload(
        marketingListStr: String,
        payType: String,
        resultId: String, couponDetailId: String,
        bizExtStr: String?, type: String,
        isList : Boolean
    ) {
        var marketingList :List<MarketingBitResponse>? = null
        // When isList is true the string must be a JSON array; a parse failure leaves
        // marketingList null.
        if (isList)
            marketingList = run {
                val type : Type = BitResponseListTypeToken().type
                try {
                    GsonHolder.gson.fromJson(marketingListStr, type)
                } catch (e: Exception) {
                    PayLogUtil.logError(e.message)
                    null
                }
            }
        else marketingList = listOfNotNull(
            run {
                val type : Type = BitResponseTypeToken().type
                try {
                    GsonHolder.gson.fromJson(marketingListStr, type)
                } catch (e: Exception) {
                    PayLogUtil.logError(e.message)
                    null
                }
            }
        )

        val extType : Type = UploadBizExtTypeToken().type
        val bizExt: BizExt? = try {
            // A null bizExtStr is replaced by an empty string before parsing, and any exception is
            // logged and leaves bizExt null.
            GsonHolder.gson.fromJson(bizExtStr?:"", extType)
        } catch (e: Exception) {
            PayLogUtil.logError(e.message)
            null
        }
        // A null list is replaced by an empty one, so reportMarketingList is reached for every
        // input.
        MarketingManager.reportMarketingList(marketingList ?: listOf(), payType, resultId, couponDetailId, bizExt, type)
    }


    companion object {
        /**
         * Shared by the info logs of the Lua-facing methods in this class.
         */
        private const val TAG = "MarketingLuaHelper"
    }
}

/*
 * Loads visual white-list event rules for one business id and answers lookups against them.
 * Construction registers the service under "compass_<id>" and starts a fetch. dealEventConfig keys
 * the results by viewId_operationId, and they are stored in ruleMap. notifyEventObserver later
 * turns one key into an EventInfo, or null when the key is absent, for a TimeoutObserver.
 */
package com.heytap.nearx.track.internal.cloudctrl

import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.track.internal.cloudctrl.dao.WhiteListEntity
import com.heytap.nearx.track.internal.common.TimeoutObserver
import com.heytap.nearx.track.internal.utils.EventInfo
import cloud.pritatec.WhiteListFetcher
import xb.Dispatcher

class VisualWhiteEventRuleService internal constructor(businessId: Long) :
        BaseControlService(String.format("compass_%s", businessId), createParams(businessId)) {

    /**
     * Runs after the base constructor has built the controller, and before the init block below,
     * which fetches through it.
     */
    private val whiteListService: WhiteListFetcher = createService(WhiteListFetcher::class.java)

    /**
     * Declared before init, so its null default is set first and cannot overwrite a map stored by
     * a callback that fires during init.
     */
    internal var ruleMap: Map<String, WhiteListEntity>? = null

    init {
        // 全局注册
        register(this)
        // 初始化请求
        requestEventConfig(false) { ruleMap = it }
    }

    private fun dealEventConfig(result: List<WhiteListEntity>, callback: (Map<String, WhiteListEntity>) -> Unit) {
        // process event config
        Dispatcher.getLogger().printMessage("VisualWhiteEventRuleService", "dealEventConfig result=[$result]")
        val temp = LinkedHashMap<String, WhiteListEntity>()
        for (item in result) {
            // Duplicate keys keep the last item; e.g. viewId "btn" and operationId "click" give
            // "btn_click".
            val ePoint = item.viewId + "_" + item.operationId
            temp[ePoint] = item
        }
        callback(temp)
    }

    internal fun notifyEventObserver(eventKey: String, map: Map<String, WhiteListEntity>, observer: TimeoutObserver<EventInfo>) {
        val whiteListEntity = map[eventKey]
        whiteListEntity?.run {
            observer.onResult(EventInfo(eventId, eventType, extend))
        } ?: let {
            observer.onResult(null)
        }
    }

    private fun requestEventConfig(onlyLocal: Boolean, callback: (Map<String, WhiteListEntity>) -> Unit) {
        val observable = whiteListService.fetch(mapOf()).m(Scheduler.e.b())
        if (onlyLocal) {
            observable.n { dealEventConfig(it, callback) }
        } else {
            observable.j { dealEventConfig(it, callback) }
        }
    }

    companion object {

        private fun createParams(businessId: Long): ServiceParams {
            val parser = BusinessNameParser(businessId)
            val services = arrayOf<Class<*>>(WhiteListFetcher::class.java)
            return ServiceParams(parser, services)
        }
    }
}

/*
 * Removes tracked events from a batch using blacklist configs fetched from cloud control, keyed by
 * event type and event id, checked against the device's current operator. When the service is
 * built it registers itself and starts a fetch whose result is stored in configMap.
 * filterByBlackRules takes the event list from a TimeoutObserver and filters it in place with the
 * cached map. If no map has arrived yet, it fetches again and filters in the callback. Either way
 * it completes the observer with the same list. processConfigs builds the lookup map, and
 * isOperationBlacklisted decides whether each matched event stays.
 */
package com.heytap.nearx.track.internal.cloudctrl

import android.text.TextUtils
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.track.internal.cloudctrl.dao.EventBlackConfig
import com.heytap.nearx.track.internal.common.TimeoutObserver
import com.heytap.nearx.track.internal.record.TrackBean
import com.heytap.nearx.track.internal.utils.PhoneMsgUtil
import com.heytap.nearx.track.internal.utils.logDebug
import com.heytap.nearx.track.internal.utils.logError
import k9.e_2
import cloud.pritatec.EventBlackConfigFetcher
import java.net.UnknownServiceException
import org.json.JSONException
import tracking.logger
import tracking.printLog
import tracking.stackTraceString

internal class BlackEventRuleService(private val moduleId: Long) : BaseControlService(String.format("compass_%s", moduleId), createServiceDescriptor(moduleId)) {

    /**
     * createServiceDescriptor maps only EventBlackConfigFetcher; looking up any other class in it
     * throws UnknownServiceException.
     */
    private val service: EventBlackConfigFetcher = createService(EventBlackConfigFetcher::class.java)

    private val configs = emptyList<EventBlackConfig>()

    private val TAG = "BlackEventRuleService[${String.format("compass_%s", moduleId)}] "

    /**
     * This stays null until a fetch callback stores a map. Once it is non-null, even if empty,
     * filterByBlackRules uses it without fetching again.
     */
    private var configMap: Map<String, EventBlackConfig>? = null

    init {
        BaseControlService.register(this)
        // The startup request passes false, so it takes the j branch, and whatever it delivers is
        // stored, including an empty map.
        requestBlackConfigs(false) { configMap = it }
    }

    private fun processConfigs(
        configInfo: List<EventBlackConfig>,
        isSubscribeOnce: Boolean,
        callback: (Map<String, EventBlackConfig>) -> Unit
    ) {
        logger().logDebug(
            TAG,
            "isSubscribeOnce=[$isSubscribeOnce], requestEventConfig result=[$configInfo]"
        )

        // A LinkedHashMap keeps the fetch order. With duplicate keys the later config wins: two
        // configs with eventType 1 and eventId "a" leave one entry "1_a" holding the second.
        val blackMap = LinkedHashMap<String, EventBlackConfig>()
        configInfo.forEach {
            blackMap["${it.eventType}_${it.eventId}"] = it
        }

        callback.invoke(blackMap)
    }

    private fun filterBlackEvents(events: MutableList<TrackBean>?, configMap: Map<String, EventBlackConfig>) {
        if (events != null) {
            // Locks on the list itself so this removal pass does not interleave with other code
            // that locks the same list. Removal goes through iterator.remove so the traversal does
            // not fail.
            synchronized(events) {
                try {

                    // The operator is read once per batch and used for every event in it.
                    val local = PhoneMsgUtil.instance.getOperator()
                    val iterator = events.iterator()
                    var event: TrackBean
                    while (iterator.hasNext()) {
                        event = iterator.next()
                        // Events with no matching config are always kept.
                        val config = configMap["${event.eventType}_${event.eventId}"]
                        config?.let { eventConfig ->
                            val isInBlackList = isOperationBlacklisted(eventConfig.operationBlackList, local)
                            // For example, with the list "[A]", operator "A" gives false and the
                            // event is removed, while operator "B" gives true and the event is
                            // kept.
                            if (!isInBlackList) {
                                "eventType=[${event.eventType}], eventId=[${event.eventId}], operation=[$local] is black event, not upload".printLog("DataFilterBlackList")
                                iterator.remove()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // An exception stops the loop. Events already removed stay removed, the rest
                    // are left unchecked, and the caller still completes the observer.
                    logger().logError(TAG, e.toString())
                }
            }
        }
    }

    /**
     * 返回false时事件被过滤：黑名单为空，或黑名单包含当前运营商
     */
    private fun isOperationBlacklisted(operationBlackList: String, local: String): Boolean {
        try {
            // Spaces are stripped only for the "[]" comparison, so "[ ]" also counts as empty.
            // Membership is a plain substring test on the raw string.
            return if (operationBlackList.length == 0 ||
                TextUtils.equals(operationBlackList.replace(" ", ""), "[]")
            ) {
                false
            } else {
                "is contains operation = [${operationBlackList.contains(local)}]".printLog("RequestNet")
                // When the operator is unknown (empty), a non-empty list keeps the event.
                if (local.length == 0) {
                    true
                } else {
                    !operationBlackList.contains(local)
                }
            }
        } catch (e: JSONException) {
            logger().logError(TAG, "generate cacheEventRuleMap error=[${stackTraceString(e)}]")
            // Returning true on this path keeps the event.
            return true
        }
    }

    /**
     * filterByBlackRules relies on the default of true. Both branches hand the result to
     * processConfigs and differ only in whether n or j is called on the observable.
     */
    private fun requestBlackConfigs(isSubscribeOnce: Boolean = true, callback: (Map<String, EventBlackConfig>) -> Unit) {
        val requestObservable = service.fetch(configs).m(Scheduler.e.b())
        if (isSubscribeOnce) {
            requestObservable.n { processConfigs(it, isSubscribeOnce, callback) }
        } else {
            requestObservable.j { processConfigs(it, isSubscribeOnce, callback) }
        }
    }

    fun filterByBlackRules(timeoutObserver: TimeoutObserver<MutableList<TrackBean>>) {
        // This runs on every filter call, before the cached map is read.
        checkUpdate()
        logger().logDebug(TAG, "filter Black event rule start")
        val events = timeoutObserver.value()
        val blackMap = this.configMap
        if (blackMap != null) {
            filterBlackEvents(events, blackMap)
            // With a cached map the observer is completed before this method returns.
            timeoutObserver.complete(events)
        } else {
            requestBlackConfigs {
                // An empty result is not cached, so the next call fetches again. This batch is
                // still passed on, and with no keys nothing is removed.
                if (it.isNotEmpty()) {
                    configMap = it
                }
                filterBlackEvents(events, it)
                // On this path the observer completes only when the fetch callback runs.
                timeoutObserver.complete(events)
            }
        }
    }

    companion object {

        /**
         * 创建ServiceParams参数
         */
        private fun createServiceDescriptor(moduleId: Long): ServiceParams {
            return ServiceParams(run {
                object : e_2 {
                    override fun a(serviceClass: Class<*>): Pair<String, Int> {
                        return if (serviceClass == EventBlackConfigFetcher::class.java) {
                            // The config name embeds moduleId: for example, moduleId 42 gives
                            // "BUSINESS_42_BanList", paired with -1.
                            Pair(String.format("BUSINESS_%s_BanList", moduleId), -1)
                        } else {
                            throw UnknownServiceException("Unknown service ${serviceClass.simpleName}")
                        }
                    }
                }
            }, arrayOf(
                EventBlackConfigFetcher::class.java
            ))
        }
    }
}

/*
 * Sets event levels on tracked events from rule configs fetched from cloud control, keyed by event
 * type and event id. When the service is built it registers itself and starts a fetch stored in
 * configMap. filterByEventRules reads the list from a TimeoutObserver and applies levels with the
 * cached map. If no map has arrived yet, it fetches and applies them in the callback. Either way
 * it completes the observer with the same list. Events without a matching rule keep their current
 * level, and none are removed.
 */
package com.heytap.nearx.track.internal.cloudctrl

import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.track.internal.cloudctrl.dao.EventRuleConfig
import com.heytap.nearx.track.internal.common.TimeoutObserver
import com.heytap.nearx.track.internal.record.TrackBean
import com.heytap.nearx.track.internal.utils.logDebug
import k9.e_2
import cloud.pritatec.EventRuleConfigFetcher
import java.net.UnknownServiceException
import tracking.logger
import tracking.printLog

internal class EventRuleService(private val moduleId: Long) : BaseControlService(String.format("compass_%s", moduleId), createServiceDescriptor(moduleId)) {

    private val service: EventRuleConfigFetcher = createService(EventRuleConfigFetcher::class.java)

    private val configs = emptyList<EventRuleConfig>()

    private val TAG = "EventRuleService[${String.format("compass_%s", moduleId)}]"

    /**
     * This stays null until a fetch callback stores a map. The startup fetch stores even an empty
     * map, which then suppresses refetching in filterByEventRules.
     */
    private var configMap: Map<String, EventRuleConfig>? = null

    init {
        register(this)
        requestEventConfigs(false) { configMap = it }
    }

    private fun processConfigs(
            configInfo: List<EventRuleConfig>,
            isSubscribeOnce: Boolean,
            callback: (Map<String, EventRuleConfig>) -> Unit
    ) {
        logger().logDebug(
                TAG,
                "isSubscribeOnce=[$isSubscribeOnce], requestEventConfig result=[$configInfo]"
        )

        // A later config with the same "eventType_eventId" key replaces an earlier one.
        val configsMap = LinkedHashMap<String, EventRuleConfig>()
        configInfo.forEach {
            configsMap["${it.eventType}_${it.eventId}"] = it
        }

        callback.invoke(configsMap)
    }

    private fun applyEventLevels(events: List<TrackBean>?, configMap: Map<String, EventRuleConfig>) {
        events?.let {
            // Locks on the list while it mutates the beans inside it. There is no try here, so a
            // failure propagates to the caller before the observer is completed.
            synchronized(events) {
                events.forEach { event ->

                    val eventLevel: EventRuleConfig? = configMap["${event.eventType}_${event.eventId}"]
                    eventLevel?.let {
                        // For example, a rule level of 2 sets SUB_CORE_DATA, and an unmatched
                        // level such as 9 sets CORE_DATA.
                        event.eventLevel = EventLevel.fromValue(it.eventLevel)
                        "$TAG===>filterEventInternal--->moduleId=[$moduleId], eventType=[${event.eventType}], eventId=[${event.eventId}],eventLevel=[${event.eventLevel}]".printLog(
                                "DataFilterList")
                    }
                }
            }
        }

    }

    private fun requestEventConfigs(
            isSubscribeOnce: Boolean = true,
            callback: (Map<String, EventRuleConfig>) -> Unit
    ) {
        // Both branches feed processConfigs; they differ only in calling n or j on the observable.
        val requestObservable = service.fetch(configs).m(Scheduler.e.b())
        if (isSubscribeOnce) {
            requestObservable.n { processConfigs(it, isSubscribeOnce, callback) }
        } else {
            requestObservable.j { processConfigs(it, isSubscribeOnce, callback) }
        }
    }

    fun filterByEventRules(timeoutObserver: TimeoutObserver<List<TrackBean>>) {
        checkUpdate()
        logger().logDebug(TAG, "filter event rule start")
        val events = timeoutObserver.value()
        val eventMap = this.configMap
        if (eventMap != null) {
            applyEventLevels(events, eventMap)
            timeoutObserver.complete(events)
        } else {
            requestEventConfigs {
                // An empty result is not cached, so the next call fetches again.
                if (it.isNotEmpty()) {
                    configMap = it
                }
                applyEventLevels(events, it)
                // On this path the observer completes only after the fetch callback runs.
                timeoutObserver.complete(events)
            }
        }
    }

    companion object {
        private fun createServiceDescriptor(moduleId: Long): ServiceParams {
            return ServiceParams(run {
                object : e_2 {
                    override fun a(serviceClass: Class<*>): Pair<String, Int> {
                        return if (serviceClass == EventRuleConfigFetcher::class.java) {
                            // The config name embeds moduleId: for example, moduleId 42 gives
                            // "BUSINESS_42_EventRule". Any other service class throws.
                            Pair(String.format("BUSINESS_%s_EventRule", moduleId), -1)
                        } else {
                            throw UnknownServiceException("Unknown service ${serviceClass.simpleName}")
                        }
                    }
                }
            }, arrayOf(
                    EventRuleConfigFetcher::class.java
            ))
        }
    }


}

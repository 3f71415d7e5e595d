/*
 * Abstract base, extending CompatAabLifeLifecycle, that is notified when a polling task starts and
 * stops.
 */
package com.oplus.pay.channel.polling

import com.oplus.pay.channel.model.CompatAabLifeLifecycle

abstract class IChannelPollingTaskObserver : CompatAabLifeLifecycle() {

    /**
     * 开始轮询
     */
    abstract fun onPollingStart()

    /**
     * 停止轮询
     */
    abstract fun onPollingStop()
}

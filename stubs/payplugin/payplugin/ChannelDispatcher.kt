package payplugin

import android.content.Context

/**
 * Stand-in for the QMF pay plugin's dispatcher. There is no plugin here, so a dispatched confirm
 * request reaches no channel and the order stays unpaid.
 */
class ChannelDispatcher private constructor() {
    fun dispatch(request: ConfirmRequest) {
    }

    companion object {
        private val instance = ChannelDispatcher()

        @JvmStatic
        fun getInstance(context: Context): ChannelDispatcher = instance
    }
}

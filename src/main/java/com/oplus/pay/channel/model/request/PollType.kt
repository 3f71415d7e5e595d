/*
 * Lists the polling modes, each with the string code PollConfig.pollType stores.
 */
package com.oplus.pay.channel.model.request

enum class PollType(val value: String) {
	POLL_TYPE_FIXED_INTERVAL("1"),
	POLL_TYPE_ACCUMULATIVE_INTERVAL("2"),
	POLL_TYPE_RAND0M("3"),
}

/*
 * Builds flat string-to-string maps that describe cashier and payment events, with one builder per
 * event, each returning a read-only view over a HashMap filled fresh on that call. The object has
 * no fields and the builders never call one another, so they share no state and can be called in
 * any order. Most builders stamp the identity keys method_id, categoryId, log_tag and event_id,
 * then copy their arguments under exact key names. Some also add fixed report, dcs_upload,
 * dataType or uploadNow flags. @JvmStatic on each builder lets Java code call them as static
 * methods on CashierEvents.
 */
package app.analytics

import java.util.Collections

/**
 * Holds no fields. Each builder allocates its own map, so maps from separate calls never share
 * storage, and a caller cannot change what a later call returns.
 */
object CashierEvents {
	/**
	 * Returns 12 entries: the four identity keys, the six arguments, and the fixed report and
	 * dcs_upload flags. Kotlin String parameters are non-null, so a Java caller passing null fails
	 * with a NullPointerException before any map is built. An empty string is stored unchanged.
	 */
	@JvmStatic
	fun buildStartPassKeyParams(
		payType: String,
		token: String,
		bizNode: String,
		bizCode: String,
		bizResult: String,
		payBizScene: String
	): Map<String, String> {
		// The map is created fresh on each call. HashMap iteration order does not follow the order
		// of these put lines, so a consumer cannot rely on key order.
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_start_quick_pay_start_pass_key"
		// In every builder that sets both keys, categoryId and log_tag carry the same value.
		// Editing one without the other would make them disagree.
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		// Here event_id repeats method_id exactly. In buildQuickPayPassParams and the trade_center
		// builders, event_id instead adds an event_id_ prefix that method_id lacks.
		params["event_id"] = "event_id_start_quick_pay_start_pass_key"
		// Key spelling is mixed: payType goes under snake_case "pay_type", while bizNode, bizCode
		// and the others keep camelCase. Lookups are case- and spelling-exact.
		params["pay_type"] = payType
		params["token"] = token
		params["bizNode"] = bizNode
		params["bizCode"] = bizCode
		params["bizResult"] = bizResult
		params["payBizScene"] = payBizScene
		params["report"] = "DCSPR"
		params["dcs_upload"] = "enable"
		// Wraps params in a read-only view, so put or remove on the result throws
		// UnsupportedOperationException. A caller that needs extra keys must copy into a new map
		// first. No other reference to params leaves the method, so the view cannot change after
		// return.
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Has the same 12 keys and fixed flags as buildStartPassKeyParams. Only method_id and event_id
	 * differ, so those two keys are the only way to tell the two events apart.
	 */
	@JvmStatic
	fun buildPassKeySuccessParams(
		payType: String,
		token: String,
		bizNode: String,
		bizCode: String,
		bizResult: String,
		payBizScene: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_start_quick_pay_start_pass_key_success"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_start_quick_pay_start_pass_key_success"
		params["pay_type"] = payType
		params["token"] = token
		params["bizNode"] = bizNode
		params["bizCode"] = bizCode
		params["bizResult"] = bizResult
		params["payBizScene"] = payBizScene
		params["report"] = "DCSPR"
		params["dcs_upload"] = "enable"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Returns five entries: the identity keys plus token. It sets no report, dcs_upload or
	 * dataType key, unlike the pass-key builders above.
	 */
	@JvmStatic
	fun buildResetPassParams(token: String): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_start_quick_pay_start_reset_pass"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_start_quick_pay_start_reset_pass"
		params["token"] = token
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Returns 14 entries: the six pass-key arguments plus bizErrorMsg, then report, dcs_upload and
	 * dataType set to "1".
	 */
	@JvmStatic
	fun buildSwitchFingerPayParams(
		payType: String,
		token: String,
		bizNode: String,
		bizCode: String,
		bizResult: String,
		payBizScene: String,
		bizErrorMsg: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_switch_finger_pay"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_switch_finger_pay"
		params["pay_type"] = payType
		params["token"] = token
		params["bizNode"] = bizNode
		params["bizCode"] = bizCode
		params["bizResult"] = bizResult
		params["payBizScene"] = payBizScene
		params["bizErrorMsg"] = bizErrorMsg
		params["report"] = "DCSPR"
		params["dcs_upload"] = "enable"
		params["dataType"] = "1"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Matches buildSwitchFingerPayParams key for key and differs only in method_id and event_id.
	 * Keeping both key lists in step keeps the two events' maps the same shape.
	 */
	@JvmStatic
	fun buildSwitchPwdPayParams(
		payType: String,
		token: String,
		bizNode: String,
		bizCode: String,
		bizResult: String,
		payBizScene: String,
		bizErrorMsg: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_switch_pwd_pay"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_switch_pwd_pay"
		params["pay_type"] = payType
		params["token"] = token
		params["bizNode"] = bizNode
		params["bizCode"] = bizCode
		params["bizResult"] = bizResult
		params["payBizScene"] = payBizScene
		params["bizErrorMsg"] = bizErrorMsg
		params["report"] = "DCSPR"
		params["dcs_upload"] = "enable"
		params["dataType"] = "1"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Here bizErrorMsg comes before payBizScene in the argument list, the reverse of the switch
	 * builders. Every argument is a String, so a positional call that swaps them still compiles
	 * and files each value under the other key.
	 */
	@JvmStatic
	fun buildUnsupportedFingerprintParams(
		payType: String,
		code: String,
		message: String,
		token: String,
		bizNode: String,
		bizCode: String,
		bizResult: String,
		bizErrorMsg: String,
		payBizScene: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_unsupport_password_fingerprint"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_unsupport_password_fingerprint"
		params["pay_type"] = payType
		params["code"] = code
		// The error text goes under "message", whereas the account-verify and auth-result builders
		// use "msg" for similar text.
		params["message"] = message
		params["token"] = token
		params["bizNode"] = bizNode
		params["bizCode"] = bizCode
		params["bizResult"] = bizResult
		params["bizErrorMsg"] = bizErrorMsg
		params["payBizScene"] = payBizScene
		params["report"] = "DCSPR"
		params["dcs_upload"] = "enable"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Uses the second category value for categoryId and log_tag, shared only with
	 * buildCalculateServerParams and buildGetPayTypesResultParams. Sets dcs_upload but no report
	 * key, giving 10 entries.
	 */
	@JvmStatic
	fun buildTradeCenterJumpSettingParams(
		countryCode: String,
		source: String,
		order: String,
		token: String,
		partnerId: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		// method_id is the bare name, while event_id below adds the event_id_ prefix, so the two
		// keys differ in this builder.
		params["method_id"] = "full_trade_center_jump_setting"
		params["categoryId"] = "2015104"
		params["log_tag"] = "2015104"
		params["event_id"] = "event_id_full_trade_center_jump_setting"
		// countryCode is stored under snake_case "country_code", while partnerId keeps its
		// camelCase spelling. The trade-center and business builders use the same spelling.
		params["country_code"] = countryCode
		params["source"] = source
		params["order"] = order
		params["token"] = token
		params["partnerId"] = partnerId
		params["dcs_upload"] = "enable"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * None of the kebi builders set report or dcs_upload, and each uses one string for both
	 * method_id and event_id. This one adds the failure text under msg, giving six entries.
	 */
	@JvmStatic
	fun buildKebiAuthFailParams(token: String, msg: String): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "kebi_auth_fail"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "kebi_auth_fail"
		params["token"] = token
		params["msg"] = msg
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Returns five entries: the identity keys and token.
	 */
	@JvmStatic
	fun buildKebiAuthSuccessParams(token: String): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "kebi_auth_success"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "kebi_auth_success"
		params["token"] = token
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Has the same five-key shape as buildKebiAuthSuccessParams; only the event name differs.
	 */
	@JvmStatic
	fun buildKebiNoBalanceParams(token: String): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "kebi_no_balance"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "kebi_no_balance"
		params["token"] = token
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Has the same five-key shape as the other token-only kebi builders.
	 */
	@JvmStatic
	fun buildKebiNoProtocolParams(token: String): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "kebi_no_protocol"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "kebi_no_protocol"
		params["token"] = token
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Has the same six-key shape as buildKebiAuthFailParams, with the failure text under msg.
	 */
	@JvmStatic
	fun buildKebiOrderFailParams(token: String, msg: String): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "kebi_order_fail"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "kebi_order_fail"
		params["token"] = token
		params["msg"] = msg
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Returns five entries: the identity keys and token, with no upload flags.
	 */
	@JvmStatic
	fun buildKebiOrderSuccessParams(token: String): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "kebi_order_success"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "kebi_order_success"
		params["token"] = token
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Has the 12-entry layout of the pass-key builders. Unlike them, method_id drops the event_id_
	 * prefix that event_id carries.
	 */
	@JvmStatic
	fun buildQuickPayPassParams(
		payType: String,
		token: String,
		bizNode: String,
		bizCode: String,
		bizResult: String,
		payBizScene: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "start_quick_pay_pass"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_start_quick_pay_pass"
		params["pay_type"] = payType
		params["token"] = token
		params["bizNode"] = bizNode
		params["bizCode"] = bizCode
		params["bizResult"] = bizResult
		params["payBizScene"] = payBizScene
		params["report"] = "DCSPR"
		params["dcs_upload"] = "enable"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Takes msg before token, the reverse of the kebi builders' (token, msg) order. Both are
	 * Strings, so a swapped positional call is not caught. Returns seven entries, with dcs_upload
	 * but no report.
	 */
	@JvmStatic
	fun buildAccountVerifyConfigErrorParams(msg: String, token: String): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "trade_center_account_verify_config_error"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_trade_center_account_verify_config_error"
		params["msg"] = msg
		params["token"] = token
		params["dcs_upload"] = "enable"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Returns ten entries: identity keys, code, msg, result, token, bizId and dcs_upload. There is
	 * no pay_type or bizNode key, so this map does not line up with the quick-pay builders.
	 */
	@JvmStatic
	fun buildAccountVerifyResultParams(
		code: String,
		msg: String,
		result: String,
		token: String,
		bizId: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "trade_center_account_verify_result"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_trade_center_account_verify_result"
		params["code"] = code
		params["msg"] = msg
		params["result"] = result
		params["token"] = token
		params["bizId"] = bizId
		params["dcs_upload"] = "enable"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Returns 13 entries in the second category. data is stored as a single string, so any
	 * structure it carries must already be encoded by the caller.
	 */
	@JvmStatic
	fun buildCalculateServerParams(
		code: String,
		msg: String,
		data: String,
		countryCode: String,
		source: String,
		order: String,
		token: String,
		partnerId: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "trade_center_calculate_server"
		params["categoryId"] = "2015104"
		params["log_tag"] = "2015104"
		params["event_id"] = "event_id_trade_center_calculate_server"
		params["code"] = code
		params["msg"] = msg
		params["data"] = data
		params["country_code"] = countryCode
		params["source"] = source
		params["order"] = order
		params["token"] = token
		params["partnerId"] = partnerId
		params["dcs_upload"] = "enable"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Takes the same arguments as buildCalculateServerParams, except that result replaces data and
	 * comes first in the list. Returns 13 entries in the second category.
	 */
	@JvmStatic
	fun buildGetPayTypesResultParams(
		result: String,
		code: String,
		msg: String,
		countryCode: String,
		source: String,
		order: String,
		token: String,
		partnerId: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "trade_center_get_pay_types_result"
		params["categoryId"] = "2015104"
		params["log_tag"] = "2015104"
		params["event_id"] = "event_id_trade_center_get_pay_types_result"
		params["result"] = result
		params["code"] = code
		params["msg"] = msg
		params["country_code"] = countryCode
		params["source"] = source
		params["order"] = order
		params["token"] = token
		params["partnerId"] = partnerId
		params["dcs_upload"] = "enable"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Returns eight entries: identity keys, result, token, bizId and dcs_upload.
	 */
	@JvmStatic
	fun buildStartAccountVerifyShowParams(
		result: String,
		token: String,
		bizId: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "trade_center_start_account_verify_show"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_trade_center_start_account_verify_show"
		params["result"] = result
		params["token"] = token
		params["bizId"] = bizId
		params["dcs_upload"] = "enable"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Sets no method_id or categoryId, and no report or dcs_upload flag. It returns 24 entries:
	 * event_id, the 22 arguments and log_tag. Its log_tag is a word label, not the digit string
	 * the other builders put there.
	 */
	@JvmStatic
	fun buildBusinessParams(
		token: String,
		order: String,
		partnerId: String,
		countryCode: String,
		currencyCode: String,
		amount: String,
		source: String,
		packageName: String,
		productName: String,
		appVersion: String,
		isLogin: String,
		screenType: String,
		cashierStyleId: String,
		prePayToken: String,
		isPrePay: String,
		defaultPay: String,
		platform: String,
		contractType: String,
		traceId: String,
		tradeTraceUserId: String,
		traceSource: String,
		tradeTraceContext: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["event_id"] = "event_id_business"
		params["token"] = token
		params["order"] = order
		params["partnerId"] = partnerId
		params["country_code"] = countryCode
		params["currencyCode"] = currencyCode
		params["amount"] = amount
		params["source"] = source
		params["packageName"] = packageName
		params["productName"] = productName
		params["app_version"] = appVersion
		// isLogin and isPrePay arrive as Strings and are recorded exactly as passed. Nothing here
		// checks or normalises their form.
		params["isLogin"] = isLogin
		params["screen_type"] = screenType
		params["cashierStyleId"] = cashierStyleId
		params["prePayToken"] = prePayToken
		params["isPrePay"] = isPrePay
		// defaultPay is stored under "DefaultPay" with a capital D. No other argument-derived key
		// here starts with a capital, and lookups are case-sensitive.
		params["DefaultPay"] = defaultPay
		params["platform"] = platform
		params["contract_type"] = contractType
		params["traceId"] = traceId
		params["tradeTraceUserId"] = tradeTraceUserId
		params["traceSource"] = traceSource
		params["tradeTraceContext"] = tradeTraceContext
		// log_tag is written last but still lands as one ordinary entry. HashMap keeps no
		// insertion order.
		params["log_tag"] = "trade_center_scene_tech"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Returns 14 entries: the seven arguments plus report, dcs_upload and dataType "1". The three
	 * cache-hit builders that follow repeat this exact parameter list and key set.
	 */
	@JvmStatic
	fun buildPassKeyStatusCacheHitParams(
		payType: String,
		token: String,
		bizNode: String,
		bizCode: String,
		bizResult: String,
		payBizScene: String,
		bizErrorMsg: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_hit_passkey_status_cache_result"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_hit_passkey_status_cache_result"
		params["pay_type"] = payType
		params["token"] = token
		params["bizNode"] = bizNode
		params["bizCode"] = bizCode
		params["bizResult"] = bizResult
		params["payBizScene"] = payBizScene
		params["bizErrorMsg"] = bizErrorMsg
		params["report"] = "DCSPR"
		params["dcs_upload"] = "enable"
		params["dataType"] = "1"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Has the same shape as buildPassKeyStatusCacheHitParams; only method_id and event_id differ.
	 */
	@JvmStatic
	fun buildPwdStatusCacheHitParams(
		payType: String,
		token: String,
		bizNode: String,
		bizCode: String,
		bizResult: String,
		payBizScene: String,
		bizErrorMsg: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_hit_pwd_status_cache_result"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_hit_pwd_status_cache_result"
		params["pay_type"] = payType
		params["token"] = token
		params["bizNode"] = bizNode
		params["bizCode"] = bizCode
		params["bizResult"] = bizResult
		params["payBizScene"] = payBizScene
		params["bizErrorMsg"] = bizErrorMsg
		params["report"] = "DCSPR"
		params["dcs_upload"] = "enable"
		params["dataType"] = "1"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Has the same 14-entry shape as the other cache-hit builders.
	 */
	@JvmStatic
	fun buildQuickPayStatusCacheHitParams(
		payType: String,
		token: String,
		bizNode: String,
		bizCode: String,
		bizResult: String,
		payBizScene: String,
		bizErrorMsg: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_hit_quick_pay_status_cache_result"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_hit_quick_pay_status_cache_result"
		params["pay_type"] = payType
		params["token"] = token
		params["bizNode"] = bizNode
		params["bizCode"] = bizCode
		params["bizResult"] = bizResult
		params["payBizScene"] = payBizScene
		params["bizErrorMsg"] = bizErrorMsg
		params["report"] = "DCSPR"
		params["dcs_upload"] = "enable"
		params["dataType"] = "1"
		return Collections.unmodifiableMap(params)
	}

	@JvmStatic
	fun buildRandomIdCacheHitParams(
		payType: String,
		token: String,
		bizNode: String,
		bizCode: String,
		bizResult: String,
		payBizScene: String,
		bizErrorMsg: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_hit_random_Id_cache_result"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_hit_random_Id_cache_result"
		params["pay_type"] = payType
		params["token"] = token
		params["bizNode"] = bizNode
		params["bizCode"] = bizCode
		params["bizResult"] = bizResult
		params["payBizScene"] = payBizScene
		params["bizErrorMsg"] = bizErrorMsg
		params["report"] = "DCSPR"
		params["dcs_upload"] = "enable"
		params["dataType"] = "1"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * The only builder here that sets uploadNow to "Y". It sets dcs_upload but no report, giving
	 * 12 entries. costTime is stored under cost_time as given, with no unit conversion.
	 */
	@JvmStatic
	fun buildMenuKillAppParams(
		token: String,
		order: String,
		prePayToken: String,
		page: String,
		keyboard: String,
		costTime: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_menu_kill_app"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_menu_kill_app"
		params["token"] = token
		params["order"] = order
		params["prePayToken"] = prePayToken
		params["page"] = page
		params["keyboard"] = keyboard
		params["cost_time"] = costTime
		params["dcs_upload"] = "enable"
		params["uploadNow"] = "Y"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Carries no token or payBizScene key, unlike most builders; traceId and payReqId appear
	 * instead. isDealBackPush and paramsIsEmpty are Strings recorded as passed. Returns 15
	 * entries.
	 */
	@JvmStatic
	fun buildCashierBackgroundPushParams(
		traceId: String,
		bizNode: String,
		payReqId: String,
		prePayToken: String,
		isDealBackPush: String,
		paramsIsEmpty: String,
		bizResult: String,
		bizCode: String,
		bizErrorMsg: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_push_cashier_background"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_push_cashier_background"
		params["traceId"] = traceId
		params["bizNode"] = bizNode
		params["payReqId"] = payReqId
		params["prePayToken"] = prePayToken
		params["isDealBackPush"] = isDealBackPush
		params["paramsIsEmpty"] = paramsIsEmpty
		params["bizResult"] = bizResult
		params["bizCode"] = bizCode
		params["bizErrorMsg"] = bizErrorMsg
		params["report"] = "DCSPR"
		params["dcs_upload"] = "enable"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Shares its parameter list and key set with the start and success query-result builders; only
	 * method_id and event_id differ. Maps from one query can therefore be compared key by key.
	 * Returns 15 entries.
	 */
	@JvmStatic
	fun buildQueryResultErrorParams(
		order: String,
		token: String,
		prePayToken: String,
		bizNode: String,
		bizCode: String,
		bizResult: String,
		bizErrorMsg: String,
		payBizScene: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_query_result_error"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_query_result_error"
		params["order"] = order
		params["token"] = token
		params["prePayToken"] = prePayToken
		params["bizNode"] = bizNode
		params["bizCode"] = bizCode
		params["bizResult"] = bizResult
		params["bizErrorMsg"] = bizErrorMsg
		params["payBizScene"] = payBizScene
		params["report"] = "DCSPR"
		params["dataType"] = "1"
		params["dcs_upload"] = "enable"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Has the same 15-entry shape as buildQueryResultErrorParams.
	 */
	@JvmStatic
	fun buildQueryResultStartParams(
		order: String,
		token: String,
		prePayToken: String,
		bizNode: String,
		bizCode: String,
		bizResult: String,
		bizErrorMsg: String,
		payBizScene: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_query_result_start"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_query_result_start"
		params["order"] = order
		params["token"] = token
		params["prePayToken"] = prePayToken
		params["bizNode"] = bizNode
		params["bizCode"] = bizCode
		params["bizResult"] = bizResult
		params["bizErrorMsg"] = bizErrorMsg
		params["payBizScene"] = payBizScene
		params["report"] = "DCSPR"
		params["dataType"] = "1"
		params["dcs_upload"] = "enable"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Has the same 15-entry shape as the other two query-result builders.
	 */
	@JvmStatic
	fun buildQueryResultSuccessParams(
		order: String,
		token: String,
		prePayToken: String,
		bizNode: String,
		bizCode: String,
		bizResult: String,
		bizErrorMsg: String,
		payBizScene: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_query_result_success"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_query_result_success"
		params["order"] = order
		params["token"] = token
		params["prePayToken"] = prePayToken
		params["bizNode"] = bizNode
		params["bizCode"] = bizCode
		params["bizResult"] = bizResult
		params["bizErrorMsg"] = bizErrorMsg
		params["payBizScene"] = payBizScene
		params["report"] = "DCSPR"
		params["dataType"] = "1"
		params["dcs_upload"] = "enable"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * channels is one String, so any list of channels must be joined by the caller. Returns six
	 * entries, with no upload flags.
	 */
	@JvmStatic
	fun buildQuickPayChannelViewParams(
		channels: String,
		token: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_quick_pay_channel_view"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_quick_pay_channel_view"
		params["channels"] = channels
		params["token"] = token
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Records verify_type next to pay_type. Returns 15 entries: the eight arguments plus report,
	 * dcs_upload and dataType.
	 */
	@JvmStatic
	fun buildQuickPayConfigTimeoutParams(
		payType: String,
		verifyType: String,
		token: String,
		bizNode: String,
		bizCode: String,
		bizResult: String,
		payBizScene: String,
		bizErrorMsg: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_quick_pay_config_cache_time_out"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_quick_pay_config_cache_time_out"
		params["pay_type"] = payType
		params["verify_type"] = verifyType
		params["token"] = token
		params["bizNode"] = bizNode
		params["bizCode"] = bizCode
		params["bizResult"] = bizResult
		params["payBizScene"] = payBizScene
		params["bizErrorMsg"] = bizErrorMsg
		params["report"] = "DCSPR"
		params["dcs_upload"] = "enable"
		params["dataType"] = "1"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Takes the same arguments in the same order as buildUnsupportedFingerprintParams, with error
	 * text under "message". Returns 15 entries.
	 */
	@JvmStatic
	fun buildQuickPayCreateOrderErrorParams(
		payType: String,
		code: String,
		message: String,
		token: String,
		bizNode: String,
		bizCode: String,
		bizResult: String,
		bizErrorMsg: String,
		payBizScene: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_quick_pay_create_order_error"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_quick_pay_create_order_error"
		params["pay_type"] = payType
		params["code"] = code
		params["message"] = message
		params["token"] = token
		params["bizNode"] = bizNode
		params["bizCode"] = bizCode
		params["bizResult"] = bizResult
		params["bizErrorMsg"] = bizErrorMsg
		params["payBizScene"] = payBizScene
		params["report"] = "DCSPR"
		params["dcs_upload"] = "enable"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Has verify_type but no pay_type key. Returns 14 entries, including dataType "1".
	 */
	@JvmStatic
	fun buildQuickPayConfigUpdateParams(
		verifyType: String,
		token: String,
		bizNode: String,
		bizCode: String,
		bizResult: String,
		payBizScene: String,
		bizErrorMsg: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_quick_pay_update_config_cache"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_quick_pay_update_config_cache"
		params["verify_type"] = verifyType
		params["token"] = token
		params["bizNode"] = bizNode
		params["bizCode"] = bizCode
		params["bizResult"] = bizResult
		params["payBizScene"] = payBizScene
		params["bizErrorMsg"] = bizErrorMsg
		params["report"] = "DCSPR"
		params["dcs_upload"] = "enable"
		params["dataType"] = "1"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Returns six entries: identity keys, token and code, with no upload flags.
	 */
	@JvmStatic
	fun buildDeleteRemoteFingerParams(
		token: String,
		code: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_start_delete_remote_finger"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_start_delete_remote_finger"
		params["token"] = token
		params["code"] = code
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Adds result to the delete-remote-finger keys, giving seven entries.
	 */
	@JvmStatic
	fun buildDeleteRemoteFingerResultParams(
		token: String,
		code: String,
		result: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_start_delete_remote_finger_result"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_start_delete_remote_finger_result"
		params["token"] = token
		params["code"] = code
		params["result"] = result
		return Collections.unmodifiableMap(params)
	}

	/**
	 * from sits between bizCode and bizResult in the argument list. A positional call copied from
	 * another builder would file values under the wrong keys. Returns 13 entries.
	 */
	@JvmStatic
	fun buildFingerprintPaymentStartParams(
		payType: String,
		token: String,
		bizNode: String,
		bizCode: String,
		from: String,
		bizResult: String,
		payBizScene: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_start_fingerprint_payment"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_start_fingerprint_payment"
		params["pay_type"] = payType
		params["token"] = token
		params["bizNode"] = bizNode
		params["bizCode"] = bizCode
		params["from"] = from
		params["bizResult"] = bizResult
		params["payBizScene"] = payBizScene
		params["report"] = "DCSPR"
		params["dcs_upload"] = "enable"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Has the same 12-entry layout as buildStartPassKeyParams under its own event name.
	 */
	@JvmStatic
	fun buildPasswordPaymentStartParams(
		payType: String,
		token: String,
		bizNode: String,
		bizCode: String,
		bizResult: String,
		payBizScene: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_start_password_payment"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_start_password_payment"
		params["pay_type"] = payType
		params["token"] = token
		params["bizNode"] = bizNode
		params["bizCode"] = bizCode
		params["bizResult"] = bizResult
		params["payBizScene"] = payBizScene
		params["report"] = "DCSPR"
		params["dcs_upload"] = "enable"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * reCreateActivity is stored under snake_case re_create_activity. Also records order and
	 * prePayToken, giving 15 entries.
	 */
	@JvmStatic
	fun buildQuickPayStartParams(
		payType: String,
		reCreateActivity: String,
		token: String,
		order: String,
		prePayToken: String,
		bizNode: String,
		bizCode: String,
		bizResult: String,
		payBizScene: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_start_quick_pay"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_start_quick_pay"
		params["pay_type"] = payType
		params["re_create_activity"] = reCreateActivity
		params["token"] = token
		params["order"] = order
		params["prePayToken"] = prePayToken
		params["bizNode"] = bizNode
		params["bizCode"] = bizCode
		params["bizResult"] = bizResult
		params["payBizScene"] = payBizScene
		params["report"] = "DCSPR"
		params["dcs_upload"] = "enable"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * passed comes first and token fourth. Returns 16 entries: identity keys, ten arguments,
	 * report and dcs_upload.
	 */
	@JvmStatic
	fun buildQuickPayAuthPassResultParams(
		passed: String,
		code: String,
		msg: String,
		token: String,
		payType: String,
		bizNode: String,
		bizCode: String,
		bizResult: String,
		payBizScene: String,
		bizErrorMsg: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_start_quick_pay_auth_pass_result"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_start_quick_pay_auth_pass_result"
		params["passed"] = passed
		params["code"] = code
		params["msg"] = msg
		params["token"] = token
		params["pay_type"] = payType
		params["bizNode"] = bizNode
		params["bizCode"] = bizCode
		params["bizResult"] = bizResult
		params["payBizScene"] = payBizScene
		params["bizErrorMsg"] = bizErrorMsg
		params["report"] = "DCSPR"
		params["dcs_upload"] = "enable"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * tip comes first and token second, while buildQuickPayAuthPassResultParams puts token fourth.
	 * Positional calls must follow each signature separately. Returns 16 entries.
	 */
	@JvmStatic
	fun buildQuickPayAuthPassResultTipsParams(
		tip: String,
		token: String,
		code: String,
		msg: String,
		payType: String,
		bizNode: String,
		bizCode: String,
		bizResult: String,
		payBizScene: String,
		bizErrorMsg: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_start_quick_pay_auth_pass_result_tips"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_start_quick_pay_auth_pass_result_tips"
		params["tip"] = tip
		params["token"] = token
		params["code"] = code
		params["msg"] = msg
		params["pay_type"] = payType
		params["bizNode"] = bizNode
		params["bizCode"] = bizCode
		params["bizResult"] = bizResult
		params["payBizScene"] = payBizScene
		params["bizErrorMsg"] = bizErrorMsg
		params["report"] = "DCSPR"
		params["dcs_upload"] = "enable"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * payTypes is stored under plural pay_types, so this map has no pay_type key. bizErrorMsg
	 * precedes payBizScene in the arguments. Returns 14 entries.
	 */
	@JvmStatic
	fun buildQuickPayConfigCacheParams(
		payTypes: String,
		token: String,
		bizNode: String,
		bizCode: String,
		bizResult: String,
		bizErrorMsg: String,
		payBizScene: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_start_quick_pay_config_cache"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_start_quick_pay_config_cache"
		params["pay_types"] = payTypes
		params["token"] = token
		params["bizNode"] = bizNode
		params["bizCode"] = bizCode
		params["bizResult"] = bizResult
		params["bizErrorMsg"] = bizErrorMsg
		params["payBizScene"] = payBizScene
		params["report"] = "DCSPR"
		params["dataType"] = "1"
		params["dcs_upload"] = "enable"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Has the same 15-entry shape as buildQuickPayConfigTimeoutParams; only the event name
	 * differs.
	 */
	@JvmStatic
	fun buildQuickPayConfigCacheResultParams(
		payType: String,
		verifyType: String,
		token: String,
		bizNode: String,
		bizCode: String,
		bizResult: String,
		payBizScene: String,
		bizErrorMsg: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_start_quick_pay_config_cache_result"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_start_quick_pay_config_cache_result"
		params["pay_type"] = payType
		params["verify_type"] = verifyType
		params["token"] = token
		params["bizNode"] = bizNode
		params["bizCode"] = bizCode
		params["bizResult"] = bizResult
		params["payBizScene"] = payBizScene
		params["bizErrorMsg"] = bizErrorMsg
		params["report"] = "DCSPR"
		params["dcs_upload"] = "enable"
		params["dataType"] = "1"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * code, msg and token lead the argument list, before payType. Returns 15 entries with report
	 * and dcs_upload but no dataType.
	 */
	@JvmStatic
	fun buildGetAccountIdErrorParams(
		code: String,
		msg: String,
		token: String,
		payType: String,
		bizNode: String,
		bizCode: String,
		bizResult: String,
		payBizScene: String,
		bizErrorMsg: String
	): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_start_quick_pay_get_account_id_error"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_start_quick_pay_get_account_id_error"
		params["code"] = code
		params["msg"] = msg
		params["token"] = token
		params["pay_type"] = payType
		params["bizNode"] = bizNode
		params["bizCode"] = bizCode
		params["bizResult"] = bizResult
		params["payBizScene"] = payBizScene
		params["bizErrorMsg"] = bizErrorMsg
		params["report"] = "DCSPR"
		params["dcs_upload"] = "enable"
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Has the same five-entry shape as buildResetPassParams.
	 */
	@JvmStatic
	fun buildResetPassFailParams(token: String): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_start_quick_pay_reset_pass_fail"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_start_quick_pay_reset_pass_fail"
		params["token"] = token
		return Collections.unmodifiableMap(params)
	}

	/**
	 * Has the same five-entry shape as buildResetPassFailParams; only the event name differs.
	 */
	@JvmStatic
	fun buildResetPassSuccessParams(token: String): Map<String, String> {
		val params = HashMap<String, String>()
		params["method_id"] = "event_id_start_quick_pay_reset_pass_success"
		params["categoryId"] = "2015101"
		params["log_tag"] = "2015101"
		params["event_id"] = "event_id_start_quick_pay_reset_pass_success"
		params["token"] = token
		return Collections.unmodifiableMap(params)
	}
}

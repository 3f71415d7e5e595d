/*
 * Carries the generic Set<FunctionProtocol> type so Gson can parse the cached JSON.
 */
package pelvimex

import com.google.gson.reflect.TypeToken
import com.oplus.pay.config.model.response.FunctionProtocol

class PelviMexSetType : TypeToken<Set<FunctionProtocol>>()

/*
 * Captures the PopupboxContent type so Gson can deserialize into it.
 */
package com.oplus.pay.marketing.model.response

import com.google.gson.reflect.TypeToken

class PopupboxContentTypeToken : TypeToken<PopupboxContent>()

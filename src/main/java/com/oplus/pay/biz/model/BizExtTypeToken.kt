/*
 * TypeToken subclass that gives Gson BizExt's reflective Type for fromJson.
 */
package com.oplus.pay.biz.model

import com.google.gson.reflect.TypeToken

class BizExtTypeToken : TypeToken<BizExt>()

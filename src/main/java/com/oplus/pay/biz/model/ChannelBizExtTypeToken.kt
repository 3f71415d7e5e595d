/*
 * Gives Gson the ChannelBizExt type that fromJson parses into.
 */
package com.oplus.pay.biz.model

import com.google.gson.reflect.TypeToken

class ChannelBizExtTypeToken : TypeToken<ChannelBizExt>()

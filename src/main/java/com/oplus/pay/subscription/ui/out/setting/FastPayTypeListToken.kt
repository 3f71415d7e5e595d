package com.oplus.pay.subscription.ui.out.setting

import com.google.gson.reflect.TypeToken
import com.oplus.pay.settings.api.model.FastPayType

// Gson type token for deserializing a list of FastPayType
class FastPayTypeListToken : TypeToken<List<FastPayType>>()

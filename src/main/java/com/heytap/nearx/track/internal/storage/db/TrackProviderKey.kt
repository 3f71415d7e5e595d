package com.heytap.nearx.track.internal.storage.db

import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper

object TrackProviderKey {

    private val ConfigProviderName: String by lazy { GlobalConfigHelper.getContext().packageName + ".Track.ConfigProvider" }
    private val DataProviderName: String by lazy { GlobalConfigHelper.getContext().packageName + ".Track.DataProvider" }

    val ConfigProviderURI: String by lazy { "content://" + ConfigProviderName }
    val DataProviderURI: String by lazy { "content://" + DataProviderName }
}

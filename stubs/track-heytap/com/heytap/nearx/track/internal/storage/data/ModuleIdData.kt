// Stand-in for the tracking SDK's known module (com.heytap.nearx.track.internal.storage.data, not
// served).
package com.heytap.nearx.track.internal.storage.data

class ModuleIdData(
    var _id: Long = 0L,
    var moduleId: Long = 0L,
)

// Stand-in for the tracking SDK's module settings (com.heytap.nearx.track.internal.storage.data, not
// served): where a module's events go and the fixed properties that go with them.
package com.heytap.nearx.track.internal.storage.data

class ModuleConfig(
    var _id: Long = 0L,
    var moduleId: Long = 0L,
    var channel: String? = null,
    var url: String? = null,
    var headProperty: String? = null,
    var eventProperty: String? = null,
)

// Stand-in for the tracking SDK's balance record of hash uploads (com.oplus.nearx.track.internal
// .storage.db.app.balance.entity, not served): for one event time, how many events were made and
// how many uploaded; a row of its own table.
package com.oplus.nearx.track.internal.storage.db.app.balance.entity

import app.upload.UploadRecord

class BalanceHashCompleteness(
    override var _id: Long = 0L,
    override var sequenceId: String = "",
    override var eventTime: Long = 0L,
    override var createNum: Long = 0L,
    override var uploadNum: Long = 0L,
) : UploadRecord

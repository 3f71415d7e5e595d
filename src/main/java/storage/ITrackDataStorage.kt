package storage

import app.eventstore.EventRecord
import com.heytap.nearx.track.internal.storage.data.TrackAccountData

/** The track events' store of one module: each call runs in the background and answers through its callback. */
interface ITrackDataStorage {
    fun insertBeans(beanList: List<EventRecord>, callBack: ((Int) -> Unit)?)
    fun updateUploadTryCount(beanList: List<EventRecord>, callBack: ((Int) -> Unit)?)
    fun <T : EventRecord> queryBeans(startKey: Long, requestSize: Int, clazz: Class<T>, callBack: (List<T>?) -> Unit)
    fun takeoutAccountToUpload(limit: Int, callBack: (List<TrackAccountData>?) -> Unit)
    fun deleteBeans(beanList: List<EventRecord>, callBack: ((Int) -> Unit)?)
    fun clearOverdueData(cacheTime: Long, callBack: ((Int) -> Unit)?)
    fun upsertAccountData(trackAccountData: TrackAccountData)
    fun clearOverdueNotCoreData(overdueTime: Long, callBack: ((Int) -> Unit)?)
}

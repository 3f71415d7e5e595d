/*
 * Serves the same ConfigDbIo operations without touching a database, by sending each call as a
 * ContentResolver.update on the config provider URI and receiving results through a
 * ContentObserver on that URI. Every request registers its callback with CallbackInvokeManager and
 * sends the returned id as "callbackID". A reply is a change notification whose path carries that
 * id, a payload type name and an encoded payload. The observer decodes the payload on the executor
 * and runs the callback stored under that id. The observer is registered in init, so constructing
 * the object starts listening.
 */
package com.heytap.nearx.track.internal.storage.db

import android.content.ContentResolver
import android.content.ContentValues
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.util.Log
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import com.heytap.nearx.track.internal.utils.ProcessDataCodec
import com.heytap.nearx.track.internal.utils.ProcessUtil
import com.heytap.nearx.track.internal.utils.SegmentCodec
import tasks.TaskExecutor
import logging.log
import dbio.ConfigDbIo

internal class TrackConfigDbProcessIoProxy : ConfigDbIo {

    private val executor = TaskExecutor()

    /**
     * Holds the module id set most recently decoded from a provider reply, or null before any
     * reply.
     */
    private var moduleIds: HashSet<Long>? = null

    private val callbackInvokeManager by lazy {
        CallbackInvokeManager()
    }

    private val contentResolver: ContentResolver = GlobalConfigHelper.getContext().contentResolver


    /**
     * The Handler uses the main looper, so onChange runs on the main thread, and decoding is moved
     * onto the executor.
     */
    private val observer =
        object :
            ContentObserver(Handler(GlobalConfigHelper.getContext().mainLooper)) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                ("TrackDataDbIO  onChange  " +
                        "isMainProcess :${ProcessUtil.isMainProcess()}" +
                        " and uri is $uri ").log("ProcessData")
                if (uri != null) {
                    // segments: [2] callback id, [3] payload type, [4] encoded payload
                    val pathSegments = uri.pathSegments
                    // Parsed before any task is scheduled, so a non-numeric id segment throws here
                    // inside onChange.
                    val result2Int = pathSegments[2].toInt()
                    executor.execute(object : TaskExecutor.Task() {
                        override fun run() {
                            // Decodes the payload once, before branching on the type segment.
                            val entityData = SegmentCodec.decode(pathSegments[4])
                            when (pathSegments[3]) {
                                // Set's simpleName is "Set", which marks a reply carrying module
                                // ids.
                                Set::class.java.simpleName -> {
                                    val decodeModuleIds = ProcessDataCodec.decodeModuleIds(entityData)
                                    moduleIds = decodeModuleIds
                                    // Looks up the callback registered under the reply's id; its
                                    // type comes from the declared variable, matching what
                                    // queryModuleIds registered.
                                    val dealCallBack: ((Set<Long>?) -> Unit)? =
                                        callbackInvokeManager.takeCallback(result2Int)
                                    // The callback runs in a separate task, so this task's
                                    // complete() does not wait for it.
                                    executor.execute(object : TaskExecutor.Task() {
                                        override fun run() {
                                            dealCallBack?.invoke(decodeModuleIds)
                                            complete()
                                        }
                                    })
                                    complete()
                                }

                                ModuleConfig::class.java.simpleName -> {
                                    var decodeModuleConfig: ModuleConfig? = null
                                    // The literal payload "unknown" means no config was found, and
                                    // the callback then receives null.
                                    if ("unknown" != entityData) {
                                        decodeModuleConfig =
                                            ProcessDataCodec.decodeModuleConfig(entityData)
                                    }

                                    val dealAction: ((ModuleConfig?) -> Unit)? =
                                        callbackInvokeManager.takeCallback(result2Int)
                                    executor.execute(object : TaskExecutor.Task() {
                                        override fun run() {
                                            dealAction?.invoke(decodeModuleConfig)
                                            complete()
                                        }
                                    })

                                    complete()
                                }
                                else -> {
                                    // Any other type name is a write acknowledgement: the
                                    // no-argument action from an insert method runs, and the
                                    // payload is ignored.
                                    callbackInvokeManager.takeAction(result2Int)?.also {
                                        it.invoke()
                                    }
                                    complete()
                                }
                            }

                        }

                    })
                }


            }
        }

    init {
        // notifyForDescendants is true, so notifications on sub-paths such as base/id/type/payload
        // reach the observer.
        contentResolver.registerContentObserver(Uri.parse(TrackProviderKey.configProviderUri), true, observer)
    }

    /**
     * Builds base/entityId/path, e.g. moduleId 42 with "queryModuleConfig" gives
     * ".../42/queryModuleConfig"; a provider exception is logged and swallowed, and the caller is
     * not told.
     */
    private fun updateProvider(entityId: String?, path: String, values: ContentValues) {
        val uri = "${TrackProviderKey.configProviderUri}/${entityId}/${path}"
        try {
            contentResolver.update(Uri.parse(uri), values, null, null)
        } catch (e: Exception) {
            "invokeConfigProvider $uri  and  exception is ${Log.getStackTraceString(e)}".log("ProcessData")
        }
    }


    override fun insertOrUpdateModuleConfig(config: ModuleConfig, callback: (() -> Unit)?) {

        val entityContentValue = ProcessDataCodec.encodeModuleConfig(config)
        // Registered as an action, so its reply is matched by takeAction in the observer's
        // fallback branch.
        val registerCallBack = callbackInvokeManager.registerAction(callback)
        entityContentValue.put("callbackID", registerCallBack)

        updateProvider(config.moduleId.toString(), "insertOrUpdateModuleConfig", entityContentValue)
    }


    override fun queryModuleIds(callBack: ((Set<Long>?) -> Unit)) {
        val entityContentValue = ContentValues()
        val registerCallBack = callbackInvokeManager.registerCallback(callBack)
        entityContentValue.put("callbackID", registerCallBack)
        // No module applies here, so the literal "moduleId" takes the entity segment of the URI.
        updateProvider("moduleId", "queryModuleIds", entityContentValue)
    }

    override fun queryModuleConfig(moduleId: Long, callback: ((ModuleConfig?) -> Unit)?) {
        val entityContentValue = ContentValues()
        val registerCallBack = callbackInvokeManager.registerCallback(callback)
        entityContentValue.put("callbackID", registerCallBack)
        updateProvider(moduleId.toString(), "queryModuleConfig", entityContentValue)
    }

    override fun insertOrUpdateModuleIdData(idData: ModuleIdData, callback: (() -> Unit)?) {
        // The local id set gets an extended copy before the request is sent, and only when it has
        // already been filled by a reply.
        moduleIds = moduleIds?.let { HashSet(it).apply { add(idData.moduleId) } }
        val entityContentValue = ProcessDataCodec.encodeModuleIdData(idData)
        val registerCallBack = callbackInvokeManager.registerAction(callback)
        entityContentValue.put("callbackID", registerCallBack)
        updateProvider(idData.moduleId.toString(), "insertOrUpdateModuleIdData", entityContentValue)
    }


}

/*
 * Binds DatabaseHandleCloudTask to TaskLogic, typed from a TaskResult to a verdict and path.
 */
package com.heytap.nearx.tangramconfig.datasource.task

internal class DatabaseHandleLogic(task: DatabaseHandleCloudTask) :
        TaskLogic<TaskResult, Pair<Boolean, String>>(task)

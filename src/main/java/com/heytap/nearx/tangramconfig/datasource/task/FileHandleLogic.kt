/*
 * Binds FileHandleCloudTask to TaskLogic, typed from a TaskResult to a file path string.
 */
package com.heytap.nearx.tangramconfig.datasource.task

internal class FileHandleLogic(task: FileHandleCloudTask) :
        TaskLogic<TaskResult, String>(task)

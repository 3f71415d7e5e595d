/*
 * Binds LocalSourceCloudTask to TaskLogic, typed from an input stream to a TaskResult.
 */
package com.heytap.nearx.tangramconfig.datasource.task

import java.io.InputStream

internal class LocalSourceLogic(task: LocalSourceCloudTask) :
        TaskLogic<InputStream, TaskResult>(task)

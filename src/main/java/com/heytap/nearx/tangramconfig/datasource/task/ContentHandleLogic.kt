/*
 * Binds ContentHandleCloudTask to TaskLogic, typed from an update item to a TaskResult.
 */
package com.heytap.nearx.tangramconfig.datasource.task

import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem

internal class ContentHandleLogic(task: ContentHandleCloudTask) :
        TaskLogic<UpdateConfigItem, TaskResult>(task)

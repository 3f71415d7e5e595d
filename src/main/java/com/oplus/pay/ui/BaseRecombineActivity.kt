/*
 * Registers the activity with RecombineHelper under the pay id read from its intent, from onCreate
 * until onDestroy. Activities with an empty pay id are never registered. On every resume it sets
 * the trace parent span name to this instance's key.
 */
package com.oplus.pay.ui

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.oplus.pay.basic.PayLogUtil

import app.dialog2.getRecombinePayId
import up.TradeTraceIdHelper

/**
 * Basic layer Base Activity
 */
open class BaseRecombineActivity : AppCompatActivity() {

    /**
     * Empty until onCreate reads the intent. The same value gates both registration and removal.
     */
    private var mPayId = ""

    fun getPayId(): String {
        return mPayId
    }

    /**
     * Joins the process id and the task id, for example pid 1234 and task 56 give "1234--56".
     */
    fun getInstanceKey(): String {
        return android.os.Process.myPid().toString() + "--" + taskId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPayId = intent.getRecombinePayId()
        PayLogUtil.logErrorWithTag("BaseRecombineActivity", " recombine# mPayId : $mPayId")
        if (mPayId.isNotEmpty()) {
            RecombineHelper.getInstance().addActivity(mPayId, this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mPayId.isNotEmpty()) {
            RecombineHelper.getInstance().removeActivity(mPayId, this)
        }
    }

    override fun onResume() {
        super.onResume()
        TradeTraceIdHelper.setParentSpanName(getInstanceKey())
    }
}

/*
 * Holds at most one Activity through a soft reference and hands it out only while it is still
 * usable.
 */
package com.oplus.pay.opensdk.galvoza.floatwindow

import android.app.Activity
import java.lang.ref.SoftReference

object CurrentActivityHolder {

    private var activityRef: SoftReference<Activity>? = null

    fun setActivity(activity: Activity?) {
        activityRef = activity?.let { SoftReference(it) }
    }

    fun getActivity(): Activity? {
        val activity = activityRef?.get()
        return when {
            activity == null -> {
                activityRef = null
                null
            }
            // A finishing or destroyed Activity is dropped too, so later calls return null until
            // setActivity stores a new one.
            activity.isFinishing || activity.isDestroyed -> {
                activityRef = null
                null
            }
            else -> activity
        }
    }
}

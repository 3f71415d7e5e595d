package com.heytap.webview.extension.activity

import kotlin.reflect.KClass

/**
 * Names the activity that hosts a web style fragment; without one (Any) the fragment opens in the
 * current web activity, or in MelvoMexActivity.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class DebugMarker(val activity: KClass<*> = Any::class)

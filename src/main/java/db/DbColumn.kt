package db

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * DbColumn: create column request
 *
 * */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class DbColumn(
    val addedVersion: Int = 1,
    val dbColumnName: String = "",
    val isUnique: Boolean = false
)

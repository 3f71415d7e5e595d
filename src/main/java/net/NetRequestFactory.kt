/*
 * Produces an AuthenticatorCallback for the given CheckSafeTask.
 */
package net

import com.heytap.nearx.net.AuthenticatorCallback
import com.heytap.nearx.net.CheckSafeTask

interface NetRequestFactory {
	fun createCall(checkSafeTask: CheckSafeTask): AuthenticatorCallback
}

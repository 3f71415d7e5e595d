/*
 * Builds a ConfigResult from the given isTop string value.
 */
package net

import config.ConfigResult

interface ConfigFactory {
	fun create(isTop: String): ConfigResult
}

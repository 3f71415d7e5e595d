/*
 * Risk and danger codes are required; screenType is optional.
 */
package pay.model

data class SafeCenterConfig(val riskCode: String, val dangerCode: String, val screenType: String? = null)

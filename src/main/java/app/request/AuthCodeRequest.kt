/*
 * Holds an authorization code with its app id and country code.
 */
package app.request

class AuthCodeRequest(val code: String, val appId: String, val countryCode: String)

/*
 * Pairs a process token with a country code, both fixed at construction.
 */
package app.request

class CountryTokenRequest(val processToken: String, val countryCode: String)

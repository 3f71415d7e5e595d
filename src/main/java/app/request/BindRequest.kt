/*
 * Holds a process token, bind id and country code as read-only values.
 */
package app.request

class BindRequest(val processToken: String, val bindId: String, val countryCode: String)

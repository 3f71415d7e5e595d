/*
 * Mutable result holding a title, a count and AuthenticatorCallback items.
 */
package config2

import com.heytap.nearx.net.AuthenticatorCallback

class QueryResult {

    var title: String? = null

    var count: Int = 0

    var items: Array<AuthenticatorCallback> = emptyArray()
}

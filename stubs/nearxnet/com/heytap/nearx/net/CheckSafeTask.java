// Stand-in for a request description of the nearx net library (renamed, not served); the tree only
// passes it on.
package com.heytap.nearx.net;

public interface CheckSafeTask {
}

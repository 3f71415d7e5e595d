// Stand-in for a call object of the nearx net library (renamed, not served); the tree only passes
// it on.
package com.heytap.nearx.net;

public interface AuthenticatorCallback {
}

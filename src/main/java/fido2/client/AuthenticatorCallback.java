package fido2.client;

/** Listener the client hands to each authenticator it lists; it keeps the client of that session. */
public final class AuthenticatorCallback {
    public final Fido2ApiClient client;

    public AuthenticatorCallback(Fido2ApiClient client) {
        this.client = client;
    }
}

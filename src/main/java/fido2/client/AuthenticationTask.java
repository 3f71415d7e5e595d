/*
 * Authenticates with a stored credential: validate adds a check that the options are request
 * options, and run asks the first available client for a credential, marks the response
 * AUTHENTICATION and posts it.
 */
package fido2.client;

import android.content.Context;

import com.normelia.fido2sdk.Fido2Exception;
import com.normelia.fido2sdk.Fido2Response;
import com.normelia.fido2sdk.Fido2SdkStatus;
import com.normelia.fido2sdk.parameter.PublicKeyCredentialRequestOptions;

import fido2.api.ResultCallback;

/** Runs one authentication request on the first available client. */
public final class AuthenticationTask extends AsyncTask<Fido2Response> {
    public static final class AuthenticationParams extends AsyncTask.AsyncParams<AuthenticationTask, Fido2Response> {
        public AuthenticationParams(Context context) {
            super(context);
        }
    }

    public AuthenticationTask(AuthenticationParams params, ResultCallback<Fido2Response> callback) {
        super(params, callback);
    }

    @Override
    public void validate() throws Fido2Exception {
        // Runs first so request is known to be non-null before getOptions is read.
        super.validate();
        if (!(params.request.getOptions() instanceof PublicKeyCredentialRequestOptions)) {
            Fido2SdkStatus s = Fido2SdkStatus.ERROR_REQUEST_PARAMETER;
            throw new Fido2Exception(s.getCode(), s.getMessage("options not instanceof PublicKeyCredentialRequestOptions"));
        }
    }

    @Override
    public void run() {
        try {
            validate();
            // A null response fails at setOperation and is reported as SDK_ERROR through
            // notifyError.
            Fido2Response response = selectApiClient().getCredential(params.context, (PublicKeyCredentialRequestOptions) params.request.getOptions(), params.mode);
            // Tags the response so a shared callback can tell which operation produced it.
            response.setOperation(Fido2Response.Operation.AUTHENTICATION);
            notifySuccess(response);
        } catch (Exception e) {
            notifyError(e);
        }
    }
}

/*
 * Registers a new credential: validate also requires creation options, and run passes them to the
 * first available client's makeCredential, marks the response REGISTRATION and posts it on the
 * main thread.
 */
package fido2.client;

import android.content.Context;

import com.normelia.fido2sdk.Fido2Exception;
import com.normelia.fido2sdk.Fido2Response;
import com.normelia.fido2sdk.Fido2SdkStatus;
import com.normelia.fido2sdk.parameter.PublicKeyCredentialCreationOptions;

import fido2.api.ResultCallback;

/** Runs one registration request on the first available client. */
public final class RegistrationTask extends AsyncTask<Fido2Response> {
    public static final class RegistrationParams extends AsyncTask.AsyncParams<RegistrationTask, Fido2Response> {
        public RegistrationParams(Context context) {
            super(context);
        }
    }

    public RegistrationTask(RegistrationParams params, ResultCallback<Fido2Response> callback) {
        super(params, callback);
    }

    @Override
    public void validate() throws Fido2Exception {
        // The base check runs first, so a missing request fails with "request is null" rather than
        // a NullPointerException.
        super.validate();
        if (!(params.request.getOptions() instanceof PublicKeyCredentialCreationOptions)) {
            Fido2SdkStatus s = Fido2SdkStatus.ERROR_REQUEST_PARAMETER;
            throw new Fido2Exception(s.getCode(), s.getMessage("options not instanceof PublicKeyCredentialCreationOptions"));
        }
    }

    @Override
    public void run() {
        try {
            validate();
            // A wrong options type never reaches this cast, since validate has already thrown
            // ERROR_REQUEST_PARAMETER.
            Fido2Response response = selectApiClient().makeCredential(params.context, (PublicKeyCredentialCreationOptions) params.request.getOptions(), params.mode);
            // The operation tag lets the callback tell a registration from the other responses.
            response.setOperation(Fido2Response.Operation.REGISTRATION);
            notifySuccess(response);
        } catch (Exception e) {
            notifyError(e);
        }
    }
}

/*
 * Deletes a stored credential: validate also requires DeleteOptions, and run passes them to the
 * first available client's deleteCredential, tags the response DELETE and posts it on the main
 * thread.
 */
package fido2.client;

import android.content.Context;

import com.normelia.fido2sdk.Fido2Exception;
import com.normelia.fido2sdk.Fido2Response;
import com.normelia.fido2sdk.Fido2SdkStatus;
import com.normelia.fido2sdk.parameter.DeleteOptions;

import fido2.api.ResultCallback;

/** Runs one delete request on the first available client. */
public final class DeleteTask extends AsyncTask<Fido2Response> {
    public static final class DeleteParams extends AsyncTask.AsyncParams<DeleteTask, Fido2Response> {
        public DeleteParams(Context context) {
            super(context);
        }
    }

    public DeleteTask(DeleteParams params, ResultCallback<Fido2Response> callback) {
        super(params, callback);
    }

    @Override
    public void validate() throws Fido2Exception {
        // Base checks come first; they make sure request is non-null before its options are
        // tested.
        super.validate();
        if (!(params.request.getOptions() instanceof DeleteOptions)) {
            Fido2SdkStatus s = Fido2SdkStatus.ERROR_REQUEST_PARAMETER;
            throw new Fido2Exception(s.getCode(), s.getMessage("options not instanceof DeleteOptions"));
        }
    }

    @Override
    public void run() {
        try {
            validate();
            // Validation failures, no available client and client exceptions all reach
            // notifyError, with their own codes or SDK_ERROR.
            Fido2Response response = selectApiClient().deleteCredential(params.context, (DeleteOptions) params.request.getOptions(), params.mode);
            response.setOperation(Fido2Response.Operation.DELETE);
            notifySuccess(response);
        } catch (Exception e) {
            notifyError(e);
        }
    }
}

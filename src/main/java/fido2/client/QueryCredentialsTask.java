/*
 * Runs a credential query for a relying party as an async task. It checks that the request carries
 * QueryCredentialsOptions with a non-empty rpId, asks the selected Fido2Service to run the query,
 * and reports the response through the task's callbacks. A missing-credentials error becomes a
 * successful, empty QUERY response rather than a failure.
 */
package fido2.client;

import android.content.Context;
import android.text.TextUtils;

import com.normelia.fido2sdk.Fido2Exception;
import com.normelia.fido2sdk.Fido2Response;
import com.normelia.fido2sdk.Fido2SdkStatus;
import com.normelia.fido2sdk.parameter.QueryCredentialsOptions;

import fido2.api.ResultCallback;
import app.fido.Fido2Service;

public final class QueryCredentialsTask extends AsyncTask<Fido2Response> {

    public static final class QueryTaskRequest extends AsyncTask.AsyncParams<QueryCredentialsTask, Fido2Response> {
        public QueryTaskRequest(Context context) {
            super(context);
        }
    }

    public QueryCredentialsTask(QueryTaskRequest queryTaskRequest, ResultCallback<Fido2Response> resultCallback) {
        super(queryTaskRequest, resultCallback);
    }

    /**
     * After the base checks, throws ERROR_REQUEST_PARAMETER if the options are of another type or
     * if rpId is null or empty.
     */
    @Override
    public final void validate() throws Fido2Exception {
        super.validate();
        if (!(params.request.getOptions() instanceof QueryCredentialsOptions)) {
            throw new Fido2Exception(Fido2SdkStatus.ERROR_REQUEST_PARAMETER.getCode(), Fido2SdkStatus.ERROR_REQUEST_PARAMETER.getMessage("options not instanceof GetCredentialListOptions"));
        } else if (TextUtils.isEmpty(((QueryCredentialsOptions) params.request.getOptions()).getRpId())) {
            throw new Fido2Exception(Fido2SdkStatus.ERROR_REQUEST_PARAMETER.getCode(), Fido2SdkStatus.ERROR_REQUEST_PARAMETER.getMessage("rpId cannot be empty"));
        }
    }

    @Override
    public final void run() {
        Fido2Log.info("GetCredentials", "run start");
        try {
            validate();
            Fido2Service service = selectApiClient();
            AsyncTask.AsyncParams<?, ?> request2 = params;
            // Passes the caller's context and mode through unchanged; the response is then marked
            // as a QUERY before success is reported.
            Fido2Response queryCredentials = service.queryCredentials(request2.context, (QueryCredentialsOptions) request2.request.getOptions(), request2.mode);
            queryCredentials.setOperation(Fido2Response.Operation.QUERY);
            notifySuccess(queryCredentials);
        } catch (Exception e) {
            Fido2Log.error("GetCredentials", e.getMessage());
            e.printStackTrace();
            if (e instanceof Fido2Exception) {
                Fido2Exception fido2Exception = (Fido2Exception) e;
                // NOT_CREDENTIALS means the query found nothing, so the caller gets an empty QUERY
                // response through notifySuccess.
                if (Fido2SdkStatus.NOT_CREDENTIALS.getCode() == fido2Exception.getErrorCode()) {
                    Fido2Response fido2Response = new Fido2Response();
                    fido2Response.setOperation(Fido2Response.Operation.QUERY);
                    notifySuccess(fido2Response);
                } else {
                    notifyFailure(fido2Exception.getErrorCode(), fido2Exception.getMessage());
                }
            } else {
                // Any other exception is reported as SDK_ERROR with its text.
                Fido2Exception fido2Exception = new Fido2Exception(Fido2SdkStatus.SDK_ERROR.getCode(), Fido2SdkStatus.SDK_ERROR.getMessage(e.toString()));
                notifyFailure(fido2Exception.getErrorCode(), fido2Exception.getMessage());
            }
        }
        Fido2Log.info("GetCredentials", "run end");
    }
}

/*
 * Probes which authenticators are available by building a fixed registration request, validating
 * it and asking the selected API client to enumerate authenticators for it. The outcome is
 * reported through notifySuccess or notifyFailure, with exceptions converted to failure callbacks;
 * a null or empty list counts as no support.
 */
package fido2.client;

import android.content.Context;

import com.normelia.fido2sdk.Authenticator;
import com.normelia.fido2sdk.Fido2Exception;
import com.normelia.fido2sdk.Fido2SdkStatus;
import com.normelia.fido2sdk.parameter.PublicKeyCredentialCreationOptions;

import fido2.api.Fido2Request;
import fido2.api.ResultCallback;

import java.util.List;

public final class GetAuthenticatorTask extends AsyncTask<List<Authenticator>> {

    public GetAuthenticatorTask(AuthenticatorParams params,
                                ResultCallback<List<Authenticator>> callback) {

        super(params, callback);
    }

    @Override
    public final void run() {
        Fido2Log.info("GetAuthenticator", "run start");
        try {
            // options with com.fido2.checksupport in rp id
            String options = "{\"options\":{\"rp\":{\"id\":\"com.fido2.checksupport\"},\"user\":{\"id\":\"Ki3iopjj0DqDrlx9Y4r-wLbMtZbSz-tRkLXOObPKqqA\"},\"challenge\":\"4UEwCQP-V7KcvLOTkNnJMSbwZ9CMRaE4C3ULcFtx2ZE\",\"pubKeyCredParams\":[{\"alg\":-7,\"type\":\"public-key\"}],\"extensions\":{\"oplus_accept_ks\":true,\"GMKeyID\":\"ompHTVNpZ25EYXRheIA0RjRFQ0U2QjRGMTUyMTcxNTVCNjg4NUVEQTVCQjE2QTUzMDMyMTQwNUEyMERDNDExMUI5MzlFRDEzNTVDOUIxOTVEMUEwN0EzRENGM0U2RDJENDMwNjU2MDIwMTc2MUQ4MEYyQTVCN0FBMkU1MEY1NjYwMzFBNzNENkEwQUM5RGxHTVNpZ25Tb3VyY2V4JGNvbS5maWRvMi5jaGVja3N1cHBvcnQqMXwxKnBlcm1hbmVudA\"}}}";
            Fido2Request fido2Request;
            try {
                // A 5-second timeout is set on the probe request, and the built request replaces
                // any request already in params, because validate and enumeration read
                // params.request.
                fido2Request = new Fido2Request.JsonRequest(options)
                    .setTimeoutSeconds(5.0)
                    .build();
                params.request = fido2Request;
            } catch (Fido2Exception e) {
                // Builder failures are rewrapped as SDK_ERROR, so their original code is not kept.
                throw new Fido2Exception(Fido2SdkStatus.SDK_ERROR.getCode(), e.getMessage());
            }
            // This runs after params.request is set, because validate inspects its options.
            validate();
            List<Authenticator> authenticators = selectApiClient()
                .enumerateAuthenticators(params.context,
                    (PublicKeyCredentialCreationOptions) params.request.getOptions(), params.mode);
            // Null or empty means no usable authenticator: the caller gets NO_SUPPORT, and the
            // early return skips both the success callback and the closing log line.
            if (authenticators == null || authenticators.isEmpty()) {
                Fido2Log.error("GetAuthenticator", "Authenticator list isEmpty");
                Fido2SdkStatus noSupport = Fido2SdkStatus.NO_SUPPORT;
                notifyFailure(noSupport.getCode(), noSupport.getMessage("Authenticator is null"));
                return;
            }
            notifySuccess(authenticators);
        } catch (Exception e) {
            Fido2Log.error("GetAuthenticator", e.getMessage());
            e.printStackTrace();
            Fido2Exception fido2Exception;
            // A Fido2Exception keeps its own code and message; anything else becomes SDK_ERROR
            // carrying the exception text.
            if (e instanceof Fido2Exception) {
                fido2Exception = (Fido2Exception) e;
            } else {
                Fido2SdkStatus sdkError = Fido2SdkStatus.SDK_ERROR;
                fido2Exception = new Fido2Exception(sdkError.getCode(), sdkError.getMessage(e.toString()));
            }
            notifyFailure(fido2Exception.getErrorCode(), fido2Exception.getMessage());
        }
        Fido2Log.info("GetAuthenticator", "run end");
    }

    @Override
    public final void validate() throws Fido2Exception {
        // The base checks run first, then this task's rules for the options type and the timeout.
        super.validate();
        Fido2SdkStatus errorRequestParameter = Fido2SdkStatus.ERROR_REQUEST_PARAMETER;
        if (!(params.request.getOptions() instanceof PublicKeyCredentialCreationOptions)) {
            throw new Fido2Exception(
                errorRequestParameter.getCode(), errorRequestParameter
                .getMessage("options not instanceof PublicKeyCredentialCreationOptions"));
        }
        PublicKeyCredentialCreationOptions requset = (PublicKeyCredentialCreationOptions) params.request.getOptions();

        // A missing timeout is allowed; a set one must be above zero, so 5.0 passes while 0.0 or
        // -1.0 is rejected.
        if (requset.getTimeoutSeconds() != null
            && Double.compare(requset.getTimeoutSeconds(), 0.0D) <= 0) {
            throw new Fido2Exception(errorRequestParameter.getCode(), errorRequestParameter
                .getMessage(
                    "Set the timeout time not to 0"));
        }
    }

    /**
     * 用于封装调用Authenticator对象的请求参数
     */
    public static final class AuthenticatorParams
        extends AsyncTask.AsyncParams<GetAuthenticatorTask, List<Authenticator>> {

        /**
         * Only passes the context to the shared params base; run sets the request itself, while
         * mode and context are read later from these params.
         */
        public AuthenticatorParams(Context context) {
            super(context);
        }
    }


}

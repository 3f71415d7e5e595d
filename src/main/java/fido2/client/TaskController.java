/*
 * Routes a FIDO request to a background task chosen by the runtime type of its options:
 * registration, authentication, deletion or credential query. Each task receives fresh params
 * holding the context, the request, the UI flag, a mode and the controller's list of API clients.
 * An unrecognised options type is reported straight to the callback instead of starting a task.
 */
package fido2.client;

import android.content.Context;

import app.fido.Fido2Service;

import com.normelia.fido2sdk.Fido2Response;
import com.normelia.fido2sdk.Fido2Sdk;
import com.normelia.fido2sdk.Fido2Sdk.Mode;
import com.normelia.fido2sdk.Fido2SdkStatus;
import com.normelia.fido2sdk.parameter.DeleteOptions;
import com.normelia.fido2sdk.parameter.PublicKeyCredentialCreationOptions;
import com.normelia.fido2sdk.parameter.PublicKeyCredentialRequestOptions;
import com.normelia.fido2sdk.parameter.QueryCredentialsOptions;

import fido2.api.Fido2Request;
import fido2.api.ResultCallback;

import java.util.ArrayList;

/**
 * 提供异步执行执行注册、验证逻辑 {@link Fido2Service}
 */
public final class TaskController {
    /**
     * Candidate service clients, passed by reference to every task this controller starts.
     */
    public final ArrayList<Fido2Service> apiClients;
    public final java.util.concurrent.Executor executor = new ExecutorSingleton().executor;

    public TaskController(Fido2Service apiClient) {
        Fido2Log.info("TaskController", "TaskController apiClient=" + apiClient);
        apiClients = new ArrayList<>();
        // A supplied client is used alone; otherwise the built-in client comes first, followed by
        // two optional clients found by class name.
        if (apiClient != null) {
            apiClients.add(apiClient);
        } else {
            apiClients.add(new Fido2ApiClient());
            // Loading is reflective so those classes may be absent; a missing class or a failed
            // instantiation is logged and skipped, leaving one to three clients.
            try {
                apiClients.add((Fido2Service) Class.forName("com.normelia.fido2sdk.hms.ApiClientHms").newInstance());
            } catch (Exception e) {
                Fido2Log.error("TaskController", e.toString());
            }
            try {
                apiClients.add((Fido2Service) Class.forName("com.normelia.fido2sdk.gms.ApiClientGms").newInstance());
            } catch (Exception e) {
                Fido2Log.error("TaskController", e.toString());
            }
        }
    }

    public TaskController() {
        // Null selects the default client list.
        this(null);
    }

    /**
     * 处理相应请求逻辑
     *
     * @param context         Activity or Service
     * @param fido2Request    request {@link Fido2Request}
     * @param isShowUI        是否显示UI
     * @param resultCallback callback
     */
    public final void execute(
        Context context,
        Fido2Request fido2Request,
        boolean isShowUI,
        ResultCallback<Fido2Response> resultCallback) {
        Fido2Log.info("TaskController", "execute");
        // The checks run in order and the first matching options type wins; a null request fails
        // here with NullPointerException.
        if (fido2Request.getOptions() instanceof PublicKeyCredentialCreationOptions) {
            Fido2Log.info("TaskController", "registration");
            RegistrationTask.RegistrationParams params = new RegistrationTask.RegistrationParams(context);
            Mode mode = Fido2Sdk.getInstance().getMode();
            // Registration and authentication follow the SDK-wide mode, falling back to ACTIVITY
            // when none is set.
            params.mode = mode == null ? Mode.ACTIVITY : mode;
            params.request = fido2Request;
            params.apiClients = apiClients;
            params.showUi = isShowUI;
            new RegistrationTask(params, resultCallback).start();
        } else if (fido2Request.getOptions() instanceof PublicKeyCredentialRequestOptions) {
            Fido2Log.info("TaskController", "authentication");
            AuthenticationTask.AuthenticationParams params = new AuthenticationTask.AuthenticationParams(context);
            Mode mode = Fido2Sdk.getInstance().getMode();
            params.mode = mode == null ? Mode.ACTIVITY : mode;
            params.request = fido2Request;
            params.apiClients = apiClients;
            params.showUi = isShowUI;
            new AuthenticationTask(params, resultCallback).start();
        } else if (fido2Request.getOptions() instanceof DeleteOptions) {
            Fido2Log.info("TaskController", "delete");
            DeleteTask.DeleteParams params = new DeleteTask.DeleteParams(context);
            // Delete and query always run in SERVICE mode, whatever the SDK-wide mode is.
            params.mode = Mode.SERVICE;
            params.request = fido2Request;
            params.apiClients = apiClients;
            params.showUi = isShowUI;
            new DeleteTask(params, resultCallback).start();
        } else if (fido2Request.getOptions() instanceof QueryCredentialsOptions) {
            Fido2Log.info("TaskController", "getCredentials");
            QueryCredentialsTask.QueryTaskRequest params = new QueryCredentialsTask.QueryTaskRequest(context);
            params.mode = Mode.SERVICE;
            params.request = fido2Request;
            params.apiClients = apiClients;
            params.showUi = isShowUI;
            new QueryCredentialsTask(params, resultCallback).start();
        } else {
            // No task is started; the failure is delivered synchronously on the calling thread.
            Fido2SdkStatus fido2SdkStatus = Fido2SdkStatus.ERROR_REQUEST_PARAMETER;
            resultCallback.onFailure(fido2SdkStatus.getCode(), fido2SdkStatus
                .getMessage(
                    "Options Unknown"));
        }
    }
}

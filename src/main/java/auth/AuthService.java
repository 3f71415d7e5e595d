package auth;

import statistics.PatchStatistics;
import taldalor.TaldalorDispatchManager;
import logging2.AppLogger;

/**
 * The patch SDK's entry: register starts the patch dispatcher with the request's config (loading a
 * patch already on the device, replaying tasks saved while offline) and reports the init result.
 * The server pull (triggerRegIdReport) posts to the dispatcher's hidden fixed host, which no run
 * here may call, so patches come in through the dispatcher's processMessage only.
 */
public class AuthService {
    private static final AuthService INSTANCE = new AuthService();
    private TaldalorDispatchManager dispatchManager;

    public static AuthService getInstance() {
        return INSTANCE;
    }

    public synchronized void register(AuthRequest request) {
        boolean ok = false;
        try {
            TaldalorDispatchManager manager = new TaldalorDispatchManager();
            manager.init(request.getContext(), request.getConfig());
            manager.triggerOfflineCheck();
            dispatchManager = manager;
            ok = true;
        } catch (RuntimeException e) {
            AppLogger.error("AuthService", "register failed: " + e);
        }
        PatchStatistics.getInstance().reportInitResult(ok);
    }

    public synchronized TaldalorDispatchManager getDispatchManager() {
        return dispatchManager;
    }

    public synchronized void unregister() {
        dispatchManager = null;
    }
}

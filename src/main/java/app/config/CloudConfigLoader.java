/*
 * Maps a module's state to a ConfigResult that pairs the caller's file with a return code.
 * loadConfig first reads a directory value for the module and returns code 0 at once when it is
 * positive. Otherwise it reads the module's entry from the controller, takes that entry's step and
 * translates it into 0, -100, -200 or -1. Each stage is logged through the logger taken from the
 * controller, when one is present.
 */
package app.config;

import logging.LogUtil2;

import android.text.TextUtils;

import com.heytap.nearx.tangramconfig.TangramConfigCtrl;
import com.heytap.nearx.tangramconfig.bean.c_2;
import com.heytap.nearx.tangramconfig.datasource.DirConfig;

import java.io.File;

public class CloudConfigLoader {
    private static final String TAG = "CloudConfig-ErrorMr";

    private TangramConfigCtrl configCtrl;
    private DirConfig dirConfig;
    private LogUtil2 logger;

    public CloudConfigLoader(TangramConfigCtrl configCtrl, DirConfig dirConfig) {
        this.configCtrl = configCtrl;
        this.dirConfig = dirConfig;
        this.logger = configCtrl.Q();
    }

    /**
     * Logging is skipped silently when the controller supplied no logger, so callers need no null
     * check.
     */
    private void log(String tag, String msg) {
        if (logger != null) {
            logger.log(tag, msg, null, "");
        }
    }

    /**
     * Returns null instead of a result when the module name is empty or either dependency is
     * missing.
     */
    public ConfigResult loadConfig(String module, File configFile) {
        if (TextUtils.isEmpty(module) || dirConfig == null || configCtrl == null) {
            return null;
        }

        int dirStep = dirConfig.r(module, 0);
        log(TAG, "---------------configVersion : " + dirStep);
        if (dirStep > 0) {
            return new ConfigResult(configFile, 0);
        }

        c_2 entry = configCtrl.x0(module);
        // Without an entry, the directory value (at most 0 by this point) is the step that gets
        // matched below.
        int curStep = dirStep;
        if (entry != null) {
            log(TAG, "---------------trace : " + entry);
            curStep = entry.i();
            log(TAG, "---------------curStep : " + curStep);
        }

        int retCode = 0;
        // Example: a step of -3 yields -200, -6 yields -100, -5 keeps 0, and an unlisted step such
        // as -9 yields -1.
        switch (curStep) {
            case -5:
                break;
            case -8:
            case -3:
            case -2:
                retCode = -200;
                break;
            case -101:
            case -7:
            case -6:
            case -4:
                retCode = -100;
                break;
            default:
                if (dirStep > 0) {
                    retCode = 0;
                    break;
                }
                retCode = -1;
                break;
        }

        log(TAG, "---------------retCode : " + retCode);
        return new ConfigResult(configFile, retCode);
    }
}

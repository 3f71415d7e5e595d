/*
 * Applies gateway commands with versions from a server response and forwards them to
 * HttpDnsManager. load reads the saved command and version from private preferences and pushes the
 * stored command with force set; it must run before handleCommand, because it sets prefs.
 * handleCommand accepts only a version newer than the stored one, or any version when none is
 * stored, saves it and notifies the gateway. Both handleCommand and saveState are synchronized on
 * the singleton.
 */
package httpdns;

import android.content.Context;
import android.content.SharedPreferences;

import app.httpdns.HttpDnsManager;

import com.nearme.common.util.SingletonHolder;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.z_2;

import dnscore.AesKeyManager;
import dnscore.DnsLogger;

public class GatewayCommandManager {
    private static SingletonHolder<GatewayCommandManager, Context> instances = new SingletonHolder<GatewayCommandManager, Context>() {
        @Override
        protected GatewayCommandManager create(Context ctx) {
            return new GatewayCommandManager();
        }
    };

    public static GatewayCommandManager getInstance() {
        // The holder's create ignores its argument, so null is enough to get the one shared
        // instance.
        return instances.getInstance(null);
    }

    private Context context;
    private SharedPreferences prefs;
    private int command = -1;
    private long version = -1;

    private ConcurrentHashMap<Class, Object[]> paramMap = new ConcurrentHashMap<>();

    private void notifyGateway(int command, boolean force, boolean recFirst) {
        HttpDnsManager.getInstance().handleGslbCommand(command, force, recFirst);
    }

    /**
     * Writes the command and version with two separate edits, each applied asynchronously.
     */
    private synchronized void saveState(int command, long version) {
        this.command = command;
        this.version = version;
        prefs.edit().putInt("DnsGatewayCmd", this.command).apply();
        prefs.edit().putLong("DnsGatewayVersion", version).apply();
    }

    public synchronized void handleCommand(z_2 resp) {
        if (resp == null) {
            return;
        }
        try {
            // Missing or non-numeric fields raise NumberFormatException, which the handler below
            // ignores, leaving the stored state untouched.
            int svrCmd = Integer.parseInt(resp.B("fcd"));
            long svrVersion = Long.parseLong(resp.B("fgv"));

            // A version of zero or less, or a negative command, is dropped before any state is
            // read or changed.
            if (svrVersion<=0) {
                return;
            }
            if ((svrCmd<0)){
                return;
            }

            // Still -1 only when load has not set it, so the stored values are read here instead.
            if (command==-1) {
                command = prefs.getInt("DnsGatewayCmd", 0);
                version = prefs.getInt("DnsGatewayVersion", 0);
            }
            // No stored version counts as the first command: it is saved and sent with recFirst
            // set.
            if (version <= 0) {
                DnsLogger.d("httpdns", "handleGatewayCommand first recv#local([" + command + "," + version + "], svr[" + svrCmd + "," + svrVersion + "]");
                saveState(svrCmd, svrVersion);
                notifyGateway(command, false, true);
            } else {
                // Example: stored [2,5] and server [3,7] save [3,7] and send 3, while server [3,5]
                // is ignored.
                if (svrVersion > version) {
                    DnsLogger.d("httpdns", "handleGatewayCommand new version#local([" + command + "," + version + "], svr[" + svrCmd + "," + svrVersion + "]");
                    saveState(svrCmd, svrVersion);
                    notifyGateway(command, false, false);
                }
            }
        } catch (NumberFormatException e) {
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private GatewayCommandManager() {
    }

    /**
     * Force is true only here, when the stored command is replayed at start.
     */
    public void load() {
        context = AesKeyManager.getContext();
        prefs = context.getSharedPreferences("gateway_command", Context.MODE_PRIVATE);
        command = prefs.getInt("DnsGatewayCmd", 0);
        version = prefs.getLong("DnsGatewayVersion", 0);
        DnsLogger.info("httpdns", "initGatewayCommand [" + command + "," + version + "]");
        notifyGateway(command, true, false);
    }

}

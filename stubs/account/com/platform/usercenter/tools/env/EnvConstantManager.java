// Stand-in for the account SDK's environment holder (not served): keeps the app's IEnvConstant.
package com.platform.usercenter.tools.env;

public class EnvConstantManager {
    private static final EnvConstantManager INSTANCE = new EnvConstantManager();
    private IEnvConstant envConstant;

    public static EnvConstantManager getInstance() {
        return INSTANCE;
    }

    public void setInstall(IEnvConstant envConstant) {
        this.envConstant = envConstant;
    }

    public IEnvConstant getInstall() {
        return envConstant;
    }
}

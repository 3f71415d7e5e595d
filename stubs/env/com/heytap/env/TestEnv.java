// Stand-in for the test-environment switch of the cloud-config SDK (com.heytap.env, not served). The
// address and key are settings of this machine: system properties stub.cloudconfig.url (default
// http://localhost) and stub.cloudconfig.key; resources are read from the class path under
// cloudconfig/.
package com.heytap.env;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class TestEnv {
    public static String cloudConfigUrl() {
        return System.getProperty("stub.cloudconfig.url", "http://localhost");
    }

    public static String cloudConfigSignatureKey() {
        return System.getProperty("stub.cloudconfig.key", "");
    }

    public static InputStream cloudConfigResource(String name) {
        InputStream in = TestEnv.class.getClassLoader() == null ? null
                : TestEnv.class.getClassLoader().getResourceAsStream("cloudconfig/" + name);
        return in != null ? in : new ByteArrayInputStream(new byte[0]);
    }
}

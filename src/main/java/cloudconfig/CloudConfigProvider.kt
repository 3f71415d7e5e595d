package cloudconfig

import com.nearx.env.TestEnv
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.c_2
import java.io.InputStream

/**
 * Supplies the cloud config resource stream, key and server URL from the test environment.
 */
object CloudConfigProvider {

  /**
   * Any resource requested through c_2 is read from the test environment.
   */
  fun c_2.openResource(resourceName: String): InputStream {
    return TestEnv.cloudConfigResource(resourceName)
  }

  /**
   * Signature key: taken from the test environment when [CloudConfigCtrl.v] is set,
   * otherwise the built-in key.
   *
   * @return Cloud config signature key
   */
  fun CloudConfigCtrl.signatureKey(): String {
    return if (v()) TestEnv.cloudConfigSignatureKey() else
      "3059301306072a8648ce3d020106082a8648ce3d0301070342000458cb8f2f16eb356643b9bc7b7251091dc62d40bebe6daedc0572f93faaeeaa30d0972756dae4e181a450e195e3c41aecdafdcb9bfef9739427edeb5eec8d39da"
  }

  /**
   * Fetch cloud config server url.
   *
   * @return Cloud config server url
   */
  fun cloudUrl(): String {
    // The URL always comes from the test environment.
    return TestEnv.cloudConfigUrl()
  }
}

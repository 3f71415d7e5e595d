package cloud.norvilor;

import com.heytap.omas.omkms.network.response.BaseOmkmsResponse;
import com.heytap.omas.proto.Omkms3;

/**
 * Sends one packed key request with options; implementations decide how.
 */
public interface TortetroTransport {

    /**
     * Execute a request to Tortetro service and return a response.
     */
    BaseOmkmsResponse request(int sdkVersion, Omkms3.Pack keyRequest, String options);

}

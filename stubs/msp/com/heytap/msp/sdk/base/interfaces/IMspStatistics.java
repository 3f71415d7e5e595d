// Stand-in for the service platform SDK's statistics hook (not served).
package com.heytap.msp.sdk.base.interfaces;

public interface IMspStatistics {
}

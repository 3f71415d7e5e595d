// Stand-in for the service platform's kit initializer (not served); the tree registers it.
package com.heytap.msp.v2.kit;

public class KitInitializer {
}

// Stand-in for the Andes crypto SDK's environment (com.andes.crypto, not served).
package com.andes.crypto.enums;

public enum EnvironmentType {
    PRODUCT,
    TEST
}

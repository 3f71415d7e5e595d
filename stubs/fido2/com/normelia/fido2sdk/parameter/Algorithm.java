// Stand-in for the FIDO2 SDK's key algorithms (com.normelia.fido2sdk.parameter, not served): COSE
// algorithm numbers as registered by IANA; an unknown number gives null.
package com.normelia.fido2sdk.parameter;

public enum Algorithm {
    ES256(-7),
    ES384(-35),
    ES512(-36),
    EDDSA(-8),
    PS256(-37),
    RS256(-257),
    RS384(-258),
    RS512(-259);

    private final int value;

    Algorithm(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static Algorithm decode(int value) {
        for (Algorithm algorithm : values()) {
            if (algorithm.value == value) {
                return algorithm;
            }
        }
        return null;
    }

    public static boolean isEccAlgorithm(Algorithm algorithm) {
        return algorithm == ES256 || algorithm == ES384 || algorithm == ES512;
    }

    public static boolean isRsaAlgorithm(Algorithm algorithm) {
        return algorithm == RS256 || algorithm == RS384 || algorithm == RS512 || algorithm == PS256;
    }
}

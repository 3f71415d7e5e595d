/*
 * Holds two boolean flags fixed at construction. OFixSdkConfig requires one of these as its oCc
 * setting.
 */
package ofix.config;

public class FlagPair {
    private boolean firstFlag = false;
    private boolean secondFlag = false;

    public FlagPair(boolean firstFlag, boolean secondFlag) {
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }

    public boolean getSecondFlag() {
        return secondFlag;
    }

    public boolean getFirstFlag() {
        return firstFlag;
    }

    @Override
    public String toString() {
        // Both values are concatenated directly. For example, true and false give "truefalse}".
        String sb = "" + firstFlag + "" + secondFlag +
                '}';
        return sb;
    }
}

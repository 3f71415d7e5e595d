package com.jalrovik.webview.bridgeevent;

/**
 * Back-navigation settings for a web page. For each intercept flag, true leaves handling to JS and
 * false to native code.
 */
public class JSBackControlParams {

    /**
     * Intercept the return key event：true Continue Js handle，false Native handle
     */
    private boolean interceptBackKey;
    /**
     * Intercept goBack():true Continue Js handle，false Native handle
     */
    private boolean interceptBack;
    /**
     * Whether to refresh the page after back to Wallet,true need refresh
     */
    private boolean onBackRefresh;
    /**
     * Whether to back to the index page of the Wallet,true return index
     */
    private boolean returnToWalletIndex;
    /**
     * Wallet tab type to return to
     */
    private String returnToWalletTabType;
    /**
     * Whether to respond to the return key or not：true can goBack(),false can't
     */
    private boolean canGoBack = true;
    /**
     * Defaults to true, like canGoBack; the no-arg constructor keeps both defaults.
     */
    private boolean onlyForegroundLoad = true;
    public int subscribeHash;

    public JSBackControlParams() {}

    /**
     * This constructor leaves onlyForegroundLoad at true and returnToWalletTabType null.
     */
    public JSBackControlParams(boolean interceptBackKey, boolean interceptBack,
                               boolean onBackRefresh, boolean returnToWalletIndex, boolean canGoBack) {

        this.interceptBackKey = interceptBackKey;
        this.interceptBack = interceptBack;
        this.onBackRefresh = onBackRefresh;
        this.returnToWalletIndex = returnToWalletIndex;
        this.canGoBack = canGoBack;
    }
    
    public String getReturnToWalletTabType() {
        return returnToWalletTabType;
    }
    public boolean isCanGoBack() {
        return canGoBack;
    }
    public boolean isInterceptBack() {
        return interceptBack;
    }
    public boolean isInterceptBackKey() {
        return interceptBackKey;
    }
    public boolean isOnBackRefresh() {
        return onBackRefresh;
    }
    public boolean isOnlyForegroundLoad() {
        return onlyForegroundLoad;
    }
    public boolean isReturnToWalletIndex() {
        return returnToWalletIndex;
    }
    public void setCanGoBack(boolean canGoBack) {
        this.canGoBack = canGoBack;
    }
    public void setInterceptBack(boolean interceptBack) {
        this.interceptBack = interceptBack;
    }
    public void setInterceptBackKey(boolean interceptBackKey) {
        this.interceptBackKey = interceptBackKey;
    }
    public void setOnBackRefresh(boolean onBackRefresh) {
        this.onBackRefresh = onBackRefresh;
    }
    
    public void setOnlyForegroundLoad(boolean onlyForegroundLoad) {
        this.onlyForegroundLoad = onlyForegroundLoad;
    }
    
    public void setReturnToWalletIndex(boolean returnToWalletIndex) {
        this.returnToWalletIndex = returnToWalletIndex;
    }
    
    public void setReturnToWalletTabType(String returnToWalletTabType) {
        this.returnToWalletTabType = returnToWalletTabType;
    }
    
    /**
     * returnToWalletTabType and subscribeHash are not included in the output.
     */
    @Override
    public String toString() {
        return "JSBackControlParams{" +
                "interceptBackKey=" + interceptBackKey +
                ", interceptBack=" + interceptBack +
                ", onBackRefresh=" + onBackRefresh +
                ", returnToWalletIndex=" + returnToWalletIndex +
                ", canGoBack=" + canGoBack +
                ", onlyForegroundLoad=" + onlyForegroundLoad +
                '}';
    }
}

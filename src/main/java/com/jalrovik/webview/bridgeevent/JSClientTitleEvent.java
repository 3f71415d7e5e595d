/*
 * Carries what a page asks the native title bar to show: title text and colour, back and
 * right-side buttons, status-bar tint, back-arrow settings and translucent-bar settings, plus a
 * subscribeHash tag. Instances come only from the nested Builder. Its chained setters fill the
 * Builder's own fields, and its createEvent copies them into a new event. The static helpers turn
 * raw command strings into yes/no answers by comparing them, ignoring case, with fixed command
 * words, so a caller can pass a field such as homeAsUpIndicator or statusbarTint straight in.
 */
package com.jalrovik.webview.bridgeevent;

import android.text.TextUtils;

public class JSClientTitleEvent {

    /**
     * The helpers below match these words ignoring case. The two light constants share one word
     * and the two dark constants share another, so "toLight" answers true for both the indicator
     * check and the status-bar light check.
     */
    public static final String COMMADN_HOME_INDICATOR_TOBLUE = "toBlue";
    public static final String COMMADN_HOME_INDICATOR_TOLIGHT = "toLight";
    public static final String COMMADN_HOME_INDICATOR_TODARK = "toDark";
    public static final String COMMADN_STATUSBAR_TINT_TOLIGHT = "toLight";
    public static final String COMMADN_STATUSBAR_TINT_TODARK = "toDark";

    /**
     * Copied from Builder.setSubscribeHash; toString does not print it.
     */
    public int subscribeHash;
    public boolean isToolbarBgShow;
    /**
     * Title
     */
    public String title;
    /**
     * Whether to display the back button
     */
    public boolean isNeedBackIcon;
    /**
     * Right box display content
     */
    public String nextText;
    /**
     * Back to display content
     */
    public String backText;

    /**
     * Whether to display the next step
     */
    public boolean isNeedRightIcon;
    /**
     * Title Font Color #121B26,#FFFFFF
     */
    public String titleColor;
    /**
     * Status Bar Character color
     * "toLight" Light does not write "toDark" (default) dark
     */
    public String statusbarTint;
    /**
     *  Back arrow icon
     */
    public String homeAsUpIndicator;
    /**
     * Extra back-arrow settings are passed through unchanged; the static helpers interpret only
     * the homeAsUpIndicator command word.
     */
    public String homeAsUpIndicatorUrl;
    public String homeAsUpIndicatorColor;
    public String menuIconUrl;
    /**
     * 0: Non-centered display, 1 centered display
     */
    @Deprecated
    public String mUseCenterTitle;
    public String mRightButtonEnable;
    /**
     * Copied by the Builder but left out of the toString output.
     */
    public String version;

    public boolean mTranslucentBar;
    public String mTranslucentBarColor;
    public boolean mBarFadeIn;

    /**
     * Private, so the nested Builder's createEvent is the only way to get an instance.
     */
    private JSClientTitleEvent() {
    }

    /**
     * Returns true for "toBlue" in any letter case, for example "TOBLUE". A null command gives
     * false because the constant, not the argument, is the receiver of equalsIgnoreCase.
     */
    public static boolean homeAsUpIndicatorToBlue(String command) {
        return COMMADN_HOME_INDICATOR_TOBLUE.equalsIgnoreCase(command);
    }

    public static boolean homeAsUpIndicatorToDark(String command) {
        return COMMADN_HOME_INDICATOR_TODARK.equalsIgnoreCase(command);
    }

    public static boolean homeAsUpIndicatorToLight(String command) {
        return COMMADN_HOME_INDICATOR_TOLIGHT.equalsIgnoreCase(command);
    }

    /**
     * True for any non-null, non-empty command, including words no other helper knows. For example
     * "toRed" asks for a reset while all three indicator checks return false for it.
     */
    public static boolean needResetHomeAsUpIndicator(String command) {
        return !TextUtils.isEmpty(command);
    }

    /**
     * Because the status-bar constants reuse the indicator words, statusbarToDark("toDark") and
     * homeAsUpIndicatorToDark("toDark") both return true. A null or unknown tint makes both
     * status-bar checks false.
     */
    public static boolean statusbarToDark(String command) {
        return COMMADN_STATUSBAR_TINT_TODARK.equalsIgnoreCase(command);
    }

    public static boolean statusbarToLight(String command) {
        return COMMADN_STATUSBAR_TINT_TOLIGHT.equalsIgnoreCase(command);
    }

    @Override
    public String toString() {
        // Prints most display fields for logging; subscribeHash and version are not included.
        return "JSClientTitleEvent{"
                + "title='" + title + '\''
                +
                ", isNeedBackIcon=" + isNeedBackIcon
                +
                ", nextText='" + nextText + '\''
                +
                ", backText='" + backText + '\''
                +
                ", isNeedRightIcon=" + isNeedRightIcon
                +
                ", titleColor='" + titleColor + '\''
                +
                ", statusbarTint='"
                + statusbarTint + '\''
                +
                ", homeAsUpIndicator='" + homeAsUpIndicator + '\''
                +
                ", homeAsUpIndicatorUrl='" + homeAsUpIndicatorUrl + '\''
                +
                ", homeAsUpIndicatorColor='" + homeAsUpIndicatorColor + '\''
                +
                ", menuIconUrl='" + menuIconUrl + '\''
                +
                ", mUseCenterTitle='" + mUseCenterTitle + '\''
                +
                ", mRightButtonEnable='" + mRightButtonEnable + '\''
                +
                ", isToolbarBgShow='" + isToolbarBgShow + '\''
                +
                ", mTranslucentBar=" + mTranslucentBar + '\''
                +
                ", translucentBarColor=" + mTranslucentBarColor + '\''
                +
                ", mBarFadeIn=" + mBarFadeIn +
                '}';
    }
    /**
     * Holds a changeable copy of every event field. Each setter stores one value and returns this
     * so calls can chain. Nothing is checked, so strings that are never set stay null and flags
     * that are never set stay false in the built event.
     */
    public static class Builder {
        private int subscribeHash;
        public boolean isToolbarBgShow;
        private String title;
        private boolean isNeedBackIcon;
        private String nextText;
        private String backText;
        private boolean isNeedRightIcon;
        private String titleColor;
        private String statusbarTint;
        private String homeAsUpIndicator;
        private String homeAsUpIndicatorUrl;
        public String homeAsUpIndicatorColor;
        private String menuIconUrl;
        private String mUseCenterTitle;
        private String mRightButtonEnable;
        private String version;
        private boolean mTranslucentBar;
        public String mTranslucentBarColor;
        private boolean mBarFadeIn;

        /**
         * Same as new Builder(); lets a call chain begin from a static method.
         */
        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Builds a new event on every call from the builder's current values. One builder can
         * therefore produce several events, and setter calls made later do not change events
         * already created.
         */
        public JSClientTitleEvent createEvent() {
            JSClientTitleEvent clientTitleEvent = new JSClientTitleEvent();
            clientTitleEvent.subscribeHash = subscribeHash;
            clientTitleEvent.title = title;
            clientTitleEvent.isNeedBackIcon = isNeedBackIcon;
            clientTitleEvent.nextText = nextText;
            clientTitleEvent.backText = backText;
            clientTitleEvent.isNeedRightIcon = isNeedRightIcon;
            clientTitleEvent.titleColor = titleColor;
            clientTitleEvent.statusbarTint = statusbarTint;
            clientTitleEvent.homeAsUpIndicator = homeAsUpIndicator;
            clientTitleEvent.homeAsUpIndicatorUrl = homeAsUpIndicatorUrl;
            clientTitleEvent.homeAsUpIndicatorColor = homeAsUpIndicatorColor;
            clientTitleEvent.menuIconUrl = menuIconUrl;
            clientTitleEvent.mUseCenterTitle = mUseCenterTitle;
            clientTitleEvent.mRightButtonEnable = mRightButtonEnable;
            clientTitleEvent.isToolbarBgShow = isToolbarBgShow;
            clientTitleEvent.mTranslucentBar = mTranslucentBar;
            clientTitleEvent.mBarFadeIn = mBarFadeIn;
            clientTitleEvent.mTranslucentBarColor = mTranslucentBarColor;
            clientTitleEvent.version = version;
            return clientTitleEvent;
        }

        public Builder setBackText(String backText) {
            this.backText = backText;
            return this;
        }
        public Builder setBarFadeIn(boolean barFadeIn) {
            this.mBarFadeIn = barFadeIn;
            return this;
        }
        public Builder setHomeAsUpIndicator(String homeAsUpIndicator) {
            this.homeAsUpIndicator = homeAsUpIndicator;
            return this;
        }

        public Builder setHomeAsUpIndicatorColor(String homeAsUpIndicatorColor) {
            this.homeAsUpIndicatorColor = homeAsUpIndicatorColor;
            return this;
        }
        public Builder setHomeAsUpIndicatorUrl(String homeAsUpIndicatorUrl) {
            this.homeAsUpIndicatorUrl = homeAsUpIndicatorUrl;
            return this;
        }

        /**
         * Public field with a setter; either way the value reaches the event's isToolbarBgShow
         * through createEvent.
         */
        public Builder setIsToolbarBgShow(boolean isToolbarBgShow) {
            this.isToolbarBgShow = isToolbarBgShow;
            return this;
        }

        public Builder setMenuIconUrl(String menuIconUrl) {
            this.menuIconUrl = menuIconUrl;
            return this;
        }

        public Builder setNeedBackIcon(boolean needBackIcon) {
            isNeedBackIcon = needBackIcon;
            return this;
        }

        public Builder setNeedRightIcon(boolean needRightIcon) {
            isNeedRightIcon = needRightIcon;
            return this;
        }

        public Builder setNextText(String nextText) {
            this.nextText = nextText;
            return this;
        }

        public Builder setStatusbarTint(String statusbarTint) {
            this.statusbarTint = statusbarTint;
            return this;
        }

        public Builder setSubscribeHash(int subscribeHash) {
            this.subscribeHash = subscribeHash;
            return this;
        }
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleColor(String titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        /**
         * Sets only the boolean flag. The colour string is set separately with
         * setTranslucentBarColor, and createEvent copies both.
         */
        public Builder setTranslucentBar(boolean translucentBar) {
            this.mTranslucentBar = translucentBar;
            return this;
        }
        public Builder setTranslucentBarColor(String translucentBarColor) {
            this.mTranslucentBarColor = translucentBarColor;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setmRightButtonEnable(String mRightButtonEnable) {
            this.mRightButtonEnable = mRightButtonEnable;
            return this;
        }

        public Builder setmUseCenterTitle(String mUseCenterTitle) {
            this.mUseCenterTitle = mUseCenterTitle;
            return this;
        }
    }
}

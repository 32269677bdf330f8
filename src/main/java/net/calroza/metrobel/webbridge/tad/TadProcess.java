/*
 * Is the base for a web process: a code sent as the "process" parameter and a title for the action
 * bar. Each subclass may add its own builder settings. The constructor is package-private, so only
 * classes in this package can extend it.
 */
package net.calroza.metrobel.webbridge.tad;

import net.calroza.metrobel.webbridge.support.WebBridgeBuilder;

public abstract class TadProcess {

    private final String code;
    private final String actionBarTitle;

    TadProcess(String code, String actionBarTitle) {
        this.code = code;
        this.actionBarTitle = actionBarTitle;
    }

    public String getCode() {
        return code;
    }

    public String getActionBarTitle() {
        return actionBarTitle;
    }

    /**
     * Called once per bridge, after the shared configuration and before build.
     */
    public abstract void handleAdditionalWebBridgeConfiguration(WebBridgeBuilder webBridgeBuilder);
}

// Stand-in for the IPC library's request (com.heytap.epona, not served): a component name and an
// action.
package com.heytap.epona;

public class Request {
    private final String componentName;
    private final String actionName;

    public Request(String componentName, String actionName) {
        this.componentName = componentName;
        this.actionName = actionName;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getActionName() {
        return actionName;
    }
}

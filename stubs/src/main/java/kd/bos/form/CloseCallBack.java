// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.form;

/** Whom to tell, under which action id, when a form opened by showForm closes. */
public class CloseCallBack {

    private final Object plugin;
    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public Object getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}

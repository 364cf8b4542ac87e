// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.form.events;

import java.util.EventObject;

/** A form opened with a CloseCallBack closed, with what it returned (or null). */
public class ClosedCallBackEvent extends EventObject {

    private final String actionId;
    private final Object returnData;

    public ClosedCallBackEvent(Object source, String actionId, Object returnData) {
        super(source);
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public String getActionId() {
        return actionId;
    }

    public Object getReturnData() {
        return returnData;
    }
}

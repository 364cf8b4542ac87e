// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.form.events;

import java.util.EventObject;

/** A typed value is about to reach the model (the source is the field's control). */
public class BeforeFieldPostBackEvent extends EventObject {

    private final Object value;
    private boolean cancel;

    public BeforeFieldPostBackEvent(Object source, Object value) {
        super(source);
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}

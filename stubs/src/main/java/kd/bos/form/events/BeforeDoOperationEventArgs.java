// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.form.events;

/** An operation is about to run: a plug-in may cancel it. */
public class BeforeDoOperationEventArgs {

    private boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}

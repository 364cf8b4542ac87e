// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.entity.operate.result;

public class OperationResult {

    private boolean success = true;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}

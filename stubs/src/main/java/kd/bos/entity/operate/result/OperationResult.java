// Stand-in for the host platform, not the real thing.
package kd.bos.entity.operate.result;

public class OperationResult {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}

// Stand-in for the host platform, not the real thing.
package kd.bos.form.operate;

/** A form operation (toolbar button) by its key. */
public abstract class AbstractOperate {
    private final String operateKey;

    protected AbstractOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}

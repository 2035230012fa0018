// Stand-in for the host platform, not the real thing.
package kd.bos.entity.validate;

public enum BillStatus {
    C
}

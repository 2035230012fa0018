// Stand-in for the host platform, not the real thing.
package kd.bos.bill;

public enum OperationStatus {
    VIEW
}

// Stand-in for the host platform's treasury base, not the real thing.
package kd.tmc.fbp.common.enums;

public enum BankAcctStatusEnum {
    CLOSED("closed");

    private final String value;

    BankAcctStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

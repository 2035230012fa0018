// Stand-in for the host platform's treasury base, not the real thing.
package kd.tmc.fbp.common.enums;

public enum TmcAppEnum {
    AM("am");

    private final String value;

    TmcAppEnum(String value) {
        this.value = value;
    }

    public String getId() {
        return value;
    }
}

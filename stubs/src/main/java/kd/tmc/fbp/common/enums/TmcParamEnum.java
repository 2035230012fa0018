// Stand-in for the host platform's treasury base, not the real thing.
package kd.tmc.fbp.common.enums;

public enum TmcParamEnum {
    AM002("am002"),
    AM003("am003");

    private final String value;

    TmcParamEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

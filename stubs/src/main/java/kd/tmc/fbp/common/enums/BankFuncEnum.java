// Stand-in for the host platform's treasury base, not the real thing.
package kd.tmc.fbp.common.enums;

public enum BankFuncEnum {
    QUERY("query"),
    PAY("pay"),
    RECEIPT("receipt"),
    ECD("ecd"),
    PROXYINQUIRY("proxyinquiry");

    private final String value;

    BankFuncEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

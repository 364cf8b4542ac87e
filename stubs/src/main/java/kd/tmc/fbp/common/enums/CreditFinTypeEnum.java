// Stand-in for the common treasury module (kd.tmc.fbp), written for this project's plug-ins.
package kd.tmc.fbp.common.enums;

public enum CreditFinTypeEnum {
    ORG("bos_org"),
    FINORG("bd_finorginfo");

    private final String value;

    CreditFinTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

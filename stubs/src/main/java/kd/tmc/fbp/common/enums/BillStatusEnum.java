// Stand-in for the common treasury module (kd.tmc.fbp), written for this project's plug-ins.
package kd.tmc.fbp.common.enums;

public enum BillStatusEnum {
    SAVE("A");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

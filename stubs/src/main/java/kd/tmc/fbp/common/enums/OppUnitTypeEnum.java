// Stand-in for the common treasury module (kd.tmc.fbp), written for this project's plug-ins.
package kd.tmc.fbp.common.enums;

public enum OppUnitTypeEnum {
    BOSORG("bos_org"),
    FINORGINFO("bd_finorginfo"),
    BOSUSER("bos_user"),
    OTHER("other");

    private final String value;

    OppUnitTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

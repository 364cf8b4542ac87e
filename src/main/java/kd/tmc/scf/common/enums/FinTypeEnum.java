/*
 * Two financing types, each holding the lowercase string value that represents it.
 */
package kd.tmc.scf.common.enums;

/**
 * 融资类型：核心公司与申请公司为同一组织时为 ZIKAI，否则为 WEIKAI。
 */
public enum FinTypeEnum {

    ZIKAI("zikai"),
    WEIKAI("weikai");

    private final String value;

    FinTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.filter;

/** A list filter column with its default ("@org", "@today", a literal, or blank for none). */
public class CommonFilterColumn extends FilterColumn {

    private String defaultValue;

    public CommonFilterColumn(String fieldName, String defaultValue) {
        super(fieldName);
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}

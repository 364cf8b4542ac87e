// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.filter;

public abstract class FilterColumn {

    private final String fieldName;

    protected FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}

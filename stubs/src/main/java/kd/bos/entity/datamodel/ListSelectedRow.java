// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.entity.datamodel;

/** A row picked in a list: the record's id and, for a list of entry rows, the row's id. */
public class ListSelectedRow {

    private final Object primaryKeyValue;
    private final Object entryPrimaryKeyValue;

    public ListSelectedRow(Object primaryKeyValue, Object entryPrimaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
        this.entryPrimaryKeyValue = entryPrimaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public Object getEntryPrimaryKeyValue() {
        return entryPrimaryKeyValue;
    }
}

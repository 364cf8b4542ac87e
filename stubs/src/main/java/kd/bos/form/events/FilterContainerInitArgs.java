// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.form.events;

import java.util.List;

import kd.bos.filter.FilterColumn;

/** The list's filter columns, before their defaults filter the rows. */
public class FilterContainerInitArgs {

    private final List<FilterColumn> commonFilterColumns;

    public FilterContainerInitArgs(List<FilterColumn> commonFilterColumns) {
        this.commonFilterColumns = commonFilterColumns;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

    public FilterContainerInitArgs getFilterContainerInitEvent() {
        return this;
    }
}

// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormView;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import standin.FormHost;

/**
 * An open list or picker: the records of its entity that its filters and the non-blank defaults of
 * its filter columns keep. Picking rows selects them; in a list opened with a CloseCallBack
 * (a picker) it also returns them and closes.
 */
public class ListView extends FormView {

    private final List<FilterColumn> columns = new ArrayList<>();
    private final List<ListSelectedRow> shown = new ArrayList<>();
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();

    public ListView(ListShowParameter parameter) {
        super(parameter);
    }

    @Override
    protected void start() {
        FormHost.print("open list " + type.getName() + " " + parameter.getCustomParams());
        createPlugins(type.getListPlugins());
        for (Map.Entry<String, String> column : type.getFilters().entrySet()) {
            columns.add(new CommonFilterColumn(column.getKey(), column.getValue()));
        }
        FilterContainerInitArgs args = new FilterContainerInitArgs(columns);
        fire(p -> ((AbstractListPlugin) p).filterContainerInit(args));
        refreshRows();
    }

    /** Re-reads and prints the rows. */
    public void refreshRows() {
        List<QFilter> filters = new ArrayList<>(((ListShowParameter) parameter).getListFilterParameter().getQFilters());
        for (FilterColumn column : columns) {
            String value = ((CommonFilterColumn) column).getDefaultValue();
            if (!value.isBlank()) {
                filters.add(new QFilter(column.getFieldName(), "=",
                        type.findProperty(column.getFieldName().split("\\.")[0]).fromText(value, null)));
            }
        }
        // Rows are printed through the console host instead of being drawn in a grid, and each
        // refresh queries the in-memory store again.
        FormHost.print("  rows of " + type.getName() + " where " + filters);
        String entry = (String) parameter.getCustomParam("listentry");
        shown.clear();
        for (DynamicObject record : BusinessDataServiceHelper.query(type.getName(), filters)) {
            if (entry == null) {
                shown.add(new ListSelectedRow(record.getPkValue(), null));
                FormHost.print("  " + shown.size() + ". #" + record.getPkValue() + " " + FormHost.text(record));
                continue;
            }
            for (DynamicObject row : record.getDynamicObjectCollection(entry)) {
                shown.add(new ListSelectedRow(record.getPkValue(), row.getPkValue()));
                FormHost.print("  " + shown.size() + ". " + FormHost.text(record) + ": " + FormHost.values(row));
            }
        }
    }

    /** Picks rows by their 1-based numbers. */
    public void pick(List<Integer> numbers) {
        selected.clear();
        for (int n : numbers) {
            if (n < 1 || n > shown.size()) {
                throw new KDBizException("no row " + n);
            }
            selected.add(shown.get(n - 1));
        }
        FormHost.print("  picked " + selected.stream().map(r -> r.getPrimaryKeyValue() + (r.getEntryPrimaryKeyValue() == null ? "" : "/" + r.getEntryPrimaryKeyValue())).toList());
        if (parameter.getCloseCallBack() != null) {
            ListSelectedRowCollection rows = new ListSelectedRowCollection();
            rows.addAll(selected);
            returnDataToParent(rows);
            close();
        }
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selected;
    }

    @Override
    public void show() {
        refreshRows();
    }

    @Override
    protected boolean doOperation(String key) {
        // Only the refresh key does anything here; every other operation key returns true without
        // running, unlike the platform, which executes the operation.
        if ("refresh".equals(key)) {
            refreshRows();
        }
        return true;
    }
}

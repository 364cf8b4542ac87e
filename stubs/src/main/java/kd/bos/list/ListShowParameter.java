// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * Opens a list (or a picker) of the entity named by the form id. With custom param "listentry"
 * it lists that entry's rows of the records kept.
 */
public class ListShowParameter extends FormShowParameter {

    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public static class ListFilterParameter {

        private final List<QFilter> qFilters = new ArrayList<>();

        public List<QFilter> getQFilters() {
            return qFilters;
        }

        public void setQFilters(List<QFilter> filters) {
            qFilters.clear();
            qFilters.addAll(filters);
        }
    }
}

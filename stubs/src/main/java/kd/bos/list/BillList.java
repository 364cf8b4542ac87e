// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.list;

import kd.bos.form.FormView;
import kd.bos.form.control.Control;

/** The grid of a list: refreshing re-reads its rows. */
public class BillList extends Control {

    public BillList(String key, FormView view) {
        super(key, view);
    }

    public void refresh() {
        ((ListView) getView()).refreshRows();
    }

    public void refreshData() {
        refresh();
    }
}

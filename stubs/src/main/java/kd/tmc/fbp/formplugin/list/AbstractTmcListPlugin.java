// Stand-in for the common treasury module (kd.tmc.fbp), written for this project's plug-ins.
package kd.tmc.fbp.formplugin.list;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * Base of the treasury list plug-ins.
 */
public abstract class AbstractTmcListPlugin extends AbstractListPlugin {

    /**
     * The record ids of the picked rows, each once, in picking order.
     */
    protected List<Object> getSelectedIdList() {
        Set<Object> ids = new LinkedHashSet<>();
        ListSelectedRowCollection rows = getSelectedRows();
        if (rows != null) {
            for (ListSelectedRow row : rows) {
                ids.add(row.getPrimaryKeyValue());
            }
        }
        return new ArrayList<>(ids);
    }
}

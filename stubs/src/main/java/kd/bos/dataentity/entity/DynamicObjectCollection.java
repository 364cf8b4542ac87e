// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** The rows of an entry, of a multi-reference or of a query. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final DynamicObjectType rowType;

    public DynamicObjectCollection(DynamicObjectType rowType) {
        this.rowType = rowType;
    }

    public DynamicObjectType getDynamicObjectType() {
        return rowType;
    }

    /** Adds a row with a fresh id and its defaults. */
    public DynamicObject addNew() {
        DynamicObject row = BusinessDataServiceHelper.create(rowType);
        add(row);
        return row;
    }
}

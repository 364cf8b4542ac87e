// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/** Flat query rows over the store: a reference column gives its id. */
public class QueryServiceHelper {

    private static final DynamicObjectType ROW = new DynamicObjectType("query");

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(ROW);
        for (DynamicObject object : BusinessDataServiceHelper.query(entity, Arrays.asList(filters))) {
            DynamicObject row = new DynamicObject(ROW);
            for (String field : fields.split(",")) {
                Object value = object.get(field.trim());
                row.set(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            rows.add(row);
        }
        return rows;
    }
}

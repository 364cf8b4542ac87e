// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Writes records to the store. */
public class SaveServiceHelper {

    public static DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            BusinessDataServiceHelper.save(object);
        }
        return objects;
    }
}

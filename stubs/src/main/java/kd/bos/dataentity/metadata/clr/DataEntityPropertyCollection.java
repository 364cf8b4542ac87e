// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** The fields of an entity, in metadata order. */
public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    public boolean containsKey(String name) {
        return stream().anyMatch(p -> p.getName().equalsIgnoreCase(name));
    }
}

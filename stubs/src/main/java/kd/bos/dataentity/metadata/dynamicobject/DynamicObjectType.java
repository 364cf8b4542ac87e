// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/** The type of a record or of an entry row: its name and fields (each has an implicit Long id). */
public class DynamicObjectType {

    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
        addProperty(new DynamicProperty("id", "integer", null, null));
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection list = new DataEntityPropertyCollection();
        list.addAll(properties.values());
        return list;
    }

    public DynamicProperty getProperty(String name) {
        return properties.get(name.toLowerCase());
    }

    public void addProperty(DynamicProperty property) {
        properties.put(property.getName(), property);
    }
}

// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** An entity or form from metadata: fields, entries, the plug-ins it loads and its list filters. */
public class MainEntityType extends DynamicObjectType {

    private final List<String> plugins = new ArrayList<>();
    private final List<String> listPlugins = new ArrayList<>();
    private final Map<String, String> filters = new LinkedHashMap<>();

    public MainEntityType(String name) {
        super(name);
    }

    public List<String> getPlugins() {
        return plugins;
    }

    public List<String> getListPlugins() {
        return listPlugins;
    }

    /** List filter columns and their defaults. */
    public Map<String, String> getFilters() {
        return filters;
    }

    /** A field of the record or of one of its entries. */
    public DynamicProperty findProperty(String name) {
        DynamicProperty property = getProperty(name);
        String entry = property == null ? entryOf(name) : null;
        return entry == null ? property : getProperty(entry).getItemType().getProperty(name);
    }

    /** The entry that holds a field, or null for a field of the record itself. */
    public String entryOf(String name) {
        for (IDataEntityProperty item : getProperties()) {
            DynamicProperty property = (DynamicProperty) item;
            if ("entry".equals(property.getKind()) && property.getItemType().getProperty(name) != null) {
                return property.getName();
            }
        }
        return null;
    }
}

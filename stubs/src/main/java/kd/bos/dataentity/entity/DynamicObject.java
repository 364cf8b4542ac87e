// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import standin.FormHost;

/**
 * A record or entry row: values by field name. References are kept by id and resolved from the
 * store when read; "a.b" reads through a reference and "field_id" gives a reference's id.
 */
public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String path) {
        String name = path.toLowerCase();
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        DynamicProperty property = type.getProperty(name);
        if (property == null && name.endsWith("_id")) {
            return values.get(name.substring(0, name.length() - 3));
        }
        if (property != null && property.isReference()) {
            return BusinessDataServiceHelper.find(property.entityOf(this), values.get(name));
        }
        if (property != null && property.hasRows() && !values.containsKey(name)) {
            values.put(name, new DynamicObjectCollection(property.getItemType()));
        }
        return values.get(name);
    }

    public void set(String name, Object value) {
        String key = name.toLowerCase();
        DynamicProperty property = type.getProperty(key);
        values.put(key, property == null ? value : property.convert(value));
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? 0L : ((Number) value).longValue();
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /** A deep copy; with newIds the record and its rows get fresh ids. */
    public DynamicObject copy(boolean newIds) {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) value).getDynamicObjectType());
                ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy(newIds)));
                value = rows;
            }
            copy.values.put(key, value);
        });
        if (newIds) {
            copy.values.put("id", BusinessDataServiceHelper.nextId());
        }
        return copy;
    }

    @Override
    public String toString() {
        return FormHost.text(this);
    }
}

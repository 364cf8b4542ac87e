// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormView;
import standin.FormHost;

/**
 * The model of an open form. setValue converts and stores the value; when it changed, prints it
 * and fires propertyChanged to every plug-in, except between beginInit and endInit.
 */
public abstract class AbstractFormDataModel implements IDataModel {

    private final MainEntityType type;
    private final FormView view;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject data;
    private int initLevel;

    protected AbstractFormDataModel(MainEntityType type, DynamicObject data, FormView view) {
        this.type = type;
        this.data = data;
        this.view = view;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public DynamicObject getDataEntity() {
        return data;
    }

    public void setDataEntity(DynamicObject data) {
        this.data = data;
    }

    public void beginInit() {
        initLevel++;
    }

    public void endInit() {
        initLevel--;
    }

    public Object getValue(String name) {
        return getValue(name, -1);
    }

    public Object getValue(String name, int row) {
        DynamicObject holder = holder(name, row);
        return holder == null ? null : holder.get(name);
    }

    public void setValue(String name, Object value) {
        setValue(name, value, -1);
    }

    public void setValue(String name, Object value, int row) {
        String entry = type.entryOf(field(name));
        int index = entry == null ? -1 : row >= 0 ? row : getEntryCurrentRowIndex(entry);
        DynamicObject holder = holder(name, index);
        if (holder == null) {
            return;
        }
        Object old = holder.get(name);
        holder.set(name, value);
        Object now = holder.get(name);
        if (FormHost.same(old, now)) {
            return;
        }
        FormHost.print("  " + name + (entry == null ? "" : "[" + (index + 1) + "]") + " = " + FormHost.text(now));
        if (initLevel == 0) {
            view.firePropertyChanged(new PropertyChangedArgs(type.findProperty(field(name)), new ChangeData(index, old, now)));
        }
    }

    public DynamicObjectCollection getEntryEntity(String entry) {
        return data.getDynamicObjectCollection(entry);
    }

    public int getEntryRowCount(String entry) {
        return getEntryEntity(entry).size();
    }

    public DynamicObject getEntryRowEntity(String entry, int row) {
        return getEntryEntity(entry).get(row);
    }

    public int getEntryCurrentRowIndex(String entry) {
        return currentRows.getOrDefault(entry.toLowerCase(), 0);
    }

    public void setEntryCurrentRowIndex(String entry, int row) {
        currentRows.put(entry.toLowerCase(), row);
    }

    public int createNewEntryRow(String entry) {
        getEntryEntity(entry).addNew();
        return getEntryRowCount(entry) - 1;
    }

    /** Adds one entry row a row of the setter, its columns set as given. */
    public void batchCreateNewEntryRow(String entry, TableValueSetter setter) {
        for (Object[] values : setter.getRows()) {
            DynamicObject row = getEntryEntity(entry).addNew();
            for (int i = 0; i < values.length; i++) {
                row.set(setter.getFields().get(i), values[i]);
            }
        }
    }

    /** The field a name or path starts with ("org.id" and "org_id" both give "org"). */
    private String field(String name) {
        String field = name.toLowerCase().split("\\.")[0];
        boolean known = type.findProperty(field) != null;
        return !known && field.endsWith("_id") ? field.substring(0, field.length() - 3) : field;
    }

    /** The record or entry row that holds the field. */
    private DynamicObject holder(String name, int row) {
        String entry = type.entryOf(field(name));
        if (entry == null) {
            return data;
        }
        int index = row >= 0 ? row : getEntryCurrentRowIndex(entry);
        DynamicObjectCollection rows = getEntryEntity(entry);
        return index < rows.size() ? rows.get(index) : null;
    }
}

// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

/** A form's data: the record it edits. A row of -1 means the entry's current row. */
public interface IDataModel {

    Object getValue(String name);

    Object getValue(String name, int row);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int row);

    void beginInit();

    void endInit();

    DynamicObject getDataEntity();

    MainEntityType getDataEntityType();

    DynamicObjectCollection getEntryEntity(String entry);

    int getEntryRowCount(String entry);

    DynamicObject getEntryRowEntity(String entry, int row);

    int getEntryCurrentRowIndex(String entry);

    void setEntryCurrentRowIndex(String entry, int row);

    int createNewEntryRow(String entry);
}

// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import standin.FormHost;

/** A reference field's editor: click() opens its picker (F7); picking a row sets the field. */
public class BasedataEdit extends Control {

    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();
    private int row = -1;

    public BasedataEdit(String key, FormView view) {
        super(key, view);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    @Override
    public void click() {
        IDataModel model = getView().getModel();
        MainEntityType type = model.getDataEntityType();
        String entry = type.entryOf(getKey());
        row = entry == null ? -1 : model.getEntryCurrentRowIndex(entry);
        DynamicProperty property = type.findProperty(getKey());
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(property.entityOf(entry == null ? model.getDataEntity() : model.getEntryRowEntity(entry, row)));
        parameter.setCloseCallBack(new CloseCallBack(this, getKey()));
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, property, parameter, row);
        for (BeforeF7SelectListener listener : listeners) {
            listener.beforeF7Select(evt);
            if (evt.isCancel()) {
                FormHost.print("picker " + getKey() + " refused");
                return;
            }
        }
        getView().showForm(parameter);
    }

    /** The picker closed: its first picked row becomes the field's value. */
    public void closedCallBack(ClosedCallBackEvent e) {
        Object rows = e.getReturnData();
        if (rows instanceof ListSelectedRowCollection && !((ListSelectedRowCollection) rows).isEmpty()) {
            getView().getModel().setValue(getKey(), ((ListSelectedRowCollection) rows).get(0).getPrimaryKeyValue(), row);
        }
    }
}

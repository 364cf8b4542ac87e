// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.form;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import standin.FormHost;

/**
 * An open form: its model, plug-ins (created from metadata), controls, page cache, enabled and
 * must-input state and notifications. The most recently opened form is the current one.
 */
public class FormView {

    private static final Deque<FormView> OPEN = new ArrayDeque<>();

    protected final FormShowParameter parameter;
    protected final MainEntityType type;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final Set<String> disabled = new HashSet<>();
    private final Set<String> mustInput = new HashSet<>();
    private final List<String> notifications = new ArrayList<>();
    private AbstractFormDataModel model;
    private Object returnData;

    protected FormView(FormShowParameter parameter) {
        this.parameter = parameter;
        this.type = EntityMetadataCache.getDataEntityType(parameter.getFormId());
        if (type == null) {
            throw new KDBizException("no form " + parameter.getFormId());
        }
    }

    public static FormView current() {
        return OPEN.peek();
    }

    public static void closeAll() {
        OPEN.clear();
    }

    /** Opens a form or list as the host does and makes it the current one. */
    public static FormView open(FormShowParameter parameter) {
        FormView view = parameter instanceof ListShowParameter ? new ListView((ListShowParameter) parameter) : new FormView(parameter);
        OPEN.push(view);
        try {
            view.start();
        } catch (RuntimeException e) {
            OPEN.remove(view);
            throw e;
        }
        return view;
    }

    protected void start() {
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        boolean copy = "copy".equals(parameter.getCustomParam("operate"));
        DynamicObject data = pk == null ? BusinessDataServiceHelper.newDynamicObject(type.getName())
                : BusinessDataServiceHelper.loadSingle(pk, type.getName());
        if (data == null) {
            throw new KDBizException("no " + type.getName() + " " + pk);
        }
        model = new AbstractFormDataModel(type, copy ? data.copy(true) : data, this) {
        };
        FormHost.print("open form " + type.getName() + (pk == null ? " (new)" : copy ? " (copy of " + pk + ")" : " " + pk)
                + " id " + model.getDataEntity().getPkValue() + " " + parameter.getCustomParams());
        EventObject e = createPlugins(type.getPlugins());
        if (copy) {
            fire(p -> p.afterCopyData(e));
        } else if (pk == null) {
            fire(p -> p.afterCreateNewData(e));
        }
        fire(p -> p.afterBindData(e));
    }

    protected EventObject createPlugins(List<String> classNames) {
        for (String className : classNames) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("cannot create plug-in " + className, ex);
            }
        }
        EventObject e = new EventObject(this);
        fire(p -> p.registerListener(e));
        return e;
    }

    /** Calls every plug-in, in order. */
    public void fire(Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    public void firePropertyChanged(PropertyChangedArgs args) {
        fire(p -> p.propertyChanged(args));
    }

    public IDataModel getModel() {
        return model;
    }

    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    public Map<String, String> getPageCache() {
        return pageCache;
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public Control getControl(String key) {
        return controls.computeIfAbsent(key.toLowerCase(), k -> {
            DynamicProperty property = type.findProperty(k);
            if (property == null) {
                return "billlistap".equals(k) ? new BillList(k, this) : new Control(k, this);
            }
            if (property.isReference()) {
                return new BasedataEdit(k, this);
            }
            return "date".equals(property.getKind()) ? new DateEdit(k, this) : new TextEdit(k, this);
        });
    }

    public void showTipNotification(String message) {
        notify("tip: " + message);
    }

    public void showSuccessNotification(String message) {
        notify("success: " + message);
    }

    private void notify(String line) {
        notifications.add(line);
        FormHost.print(line);
    }

    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            if (enable) {
                disabled.remove(key.toLowerCase());
            } else {
                disabled.add(key.toLowerCase());
            }
            FormHost.print("  enabled " + key + " " + enable);
        }
    }

    public boolean isEnabled(String key) {
        return !disabled.contains(key.toLowerCase());
    }

    public void setMustInput(String key, boolean must) {
        if (must) {
            mustInput.add(key.toLowerCase());
        } else {
            mustInput.remove(key.toLowerCase());
        }
        FormHost.print("  must-input " + key + " " + must);
    }

    public boolean isMustInput(String key) {
        return mustInput.contains(key.toLowerCase());
    }

    /**
     * The body is empty in this stub. In the platform, updateView pushes the named control's
     * current model value to the client page. Here nothing is refreshed, so a caller sees no
     * effect beyond what setValue already stored and printed.
     */
    public void updateView(String key) {
    }

    /**
     * The body is empty in this stub, so the map is ignored. In the platform,
     * updateControlMetadata applies the given properties to the control on the client.
     */
    public void updateControlMetadata(String key, Map<String, Object> map) {
    }

    public FormView showForm(FormShowParameter parameter) {
        return open(parameter);
    }

    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /** Closes the form and calls back whoever opened it with what it returned. */
    public void close() {
        OPEN.remove(this);
        FormHost.print("closed " + type.getName());
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack == null) {
            return;
        }
        ClosedCallBackEvent e = new ClosedCallBackEvent(this, callBack.getActionId(), returnData);
        if (callBack.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(e);
        } else if (callBack.getPlugin() instanceof BasedataEdit) {
            ((BasedataEdit) callBack.getPlugin()).closedCallBack(e);
        }
    }

    public OperationResult invokeOperation(String key) {
        return invokeOperation(key, OperateOption.create());
    }

    /** beforeDoOperation (may cancel), the operation, then afterDoOperation. */
    public OperationResult invokeOperation(String key, OperateOption option) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs();
        fire(p -> p.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            result.setSuccess(false);
        } else {
            result.setSuccess(doOperation(key));
        }
        FormHost.print("operation " + key + (before.isCancel() ? " cancelled" : result.isSuccess() ? " done" : " failed")
                + (option.getVariables().isEmpty() ? "" : " " + option.getVariables()));
        if (!before.isCancel()) {
            AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(key, result);
            fire(p -> p.afterDoOperation(after));
        }
        return result;
    }

    /**
     * save: refused while a must-input field is empty; copy: opens a copy of the saved record;
     * refresh: reloads it; other keys belong to server code that is not here and succeed.
     */
    protected boolean doOperation(String key) {
        DynamicObject data = model.getDataEntity();
        switch (key) {
            case "save":
                List<String> empty = mustInput.stream().filter(k -> FormHost.text(model.getValue(k)).isBlank()).sorted().toList();
                if (!empty.isEmpty()) {
                    showTipNotification("required: " + String.join(", ", empty));
                    return false;
                }
                BusinessDataServiceHelper.save(data);
                return true;
            case "copy":
                BillShowParameter copy = new BillShowParameter();
                copy.setFormId(type.getName());
                copy.setPkId(data.getPkValue());
                copy.setCustomParam("operate", "copy");
                showForm(copy);
                return true;
            case "refresh":
                DynamicObject saved = BusinessDataServiceHelper.loadSingle(data.getPkValue(), type.getName());
                if (saved != null) {
                    model.setDataEntity(saved);
                    EventObject e = new EventObject(this);
                    fire(p -> p.afterBindData(e));
                }
                return true;
            default:
                return true;
        }
    }

    /** Prints the record's values, entry rows included. */
    public void show() {
        DynamicObject data = model.getDataEntity();
        for (IDataEntityProperty item : type.getProperties()) {
            if ("entry".equals(((DynamicProperty) item).getKind())) {
                int row = 0;
                for (DynamicObject entryRow : data.getDynamicObjectCollection(item.getName())) {
                    FormHost.print("  " + item.getName() + "[" + ++row + "] " + FormHost.values(entryRow));
                }
            } else {
                FormHost.print("  " + item.getName() + " = " + FormHost.text(data.get(item.getName()))
                        + (isEnabled(item.getName()) ? "" : " (locked)") + (isMustInput(item.getName()) ? " (required)" : ""));
            }
        }
    }
}

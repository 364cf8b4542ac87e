// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.FormView;
import kd.bos.form.control.events.ClickListener;

/** A control of a form by key: a field's editor or a button. */
public class Control {

    private final String key;
    private final FormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public Control(String key, FormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public FormView getView() {
        return view;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public void click() {
        EventObject evt = new EventObject(this);
        for (ClickListener listener : clickListeners) {
            listener.click(evt);
        }
    }
}

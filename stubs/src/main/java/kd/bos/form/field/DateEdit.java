// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.form.field;

import kd.bos.form.FormView;
import kd.bos.form.control.Control;

public class DateEdit extends Control {

    public DateEdit(String key, FormView view) {
        super(key, view);
    }

    public String getFormatString() {
        return "yyyy-MM-dd";
    }
}

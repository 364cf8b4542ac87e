// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/** Opens a bill form: a new record, or the saved one with pkId. */
public class BillShowParameter extends FormShowParameter {

    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}

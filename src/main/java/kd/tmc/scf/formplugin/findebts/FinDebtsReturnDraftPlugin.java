/*
 * Collects a return date and reason in a dialog and, when OK is clicked, hands them to the opening
 * form and closes. The map keys returndraftdate and returndraftreason are the ones the list
 * plugin's closedCallBack reads. The date may be empty there, but the reason must be present.
 */
package kd.tmc.scf.formplugin.findebts;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 退票信息填写插件
 */
public class FinDebtsReturnDraftPlugin extends AbstractFormPlugin {

    private static final String BTN_BTNOK = "btnok";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_BTNOK);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control c = (Control)evt.getSource();
        // The key is lowercased before it is compared, so the OK button matches regardless of the
        // case of its key.
        String key = c.getKey().toLowerCase();
        if(BTN_BTNOK.equals(key)){
            IDataModel model = getModel();
            Map<String, Object> returnData = new HashMap<String, Object>(16);
            returnData.put("returndraftdate", model.getValue("returndraftdate"));
            returnData.put("returndraftreason", model.getValue("returndraftreason"));
            getView().returnDataToParent(returnData);
            getView().close();
        }
    }
}

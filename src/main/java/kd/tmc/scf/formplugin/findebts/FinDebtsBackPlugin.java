/*
 * Lets a user confirm a pop-up form: clicking the OK button sends the entered reason back to the
 * form that opened it, and then closes this one.
 */
package kd.tmc.scf.formplugin.findebts;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FinDebtsBackPlugin extends AbstractFormPlugin
{
    private static final String BTN_BTNOK = "btnok";
    
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_BTNOK);//注册事件
    }
    
    public void click(EventObject evt) {
        super.click(evt);
        Control c = (Control)evt.getSource();
        // The key is lower-cased before the comparison, so a control key in any letter case still
        // matches the OK button.
        String key = c.getKey().toLowerCase();
        if(BTN_BTNOK.equals(key)){
            IDataModel model = this.getModel();
            Map<String,Object> returnData = new HashMap<>();
            returnData.put("reason",model.getValue("reason"));//添加需要返回的数据到Map中
            this.getView().returnDataToParent(returnData);//调用本方法返回父页面
            getView().close();
        }
    }
    
}

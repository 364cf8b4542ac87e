// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

/** What to open: the form, its custom parameters, how, and whom to call back on close. */
public class FormShowParameter {

    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private final OpenStyle openStyle = new OpenStyle();
    private String formId;
    private String appId;
    private CloseCallBack closeCallBack;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public static class OpenStyle {

        private ShowType showType = ShowType.NonModal;

        public void setShowType(ShowType showType) {
            this.showType = showType;
        }
    }
}

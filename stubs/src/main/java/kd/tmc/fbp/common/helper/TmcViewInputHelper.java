// Stand-in for the common treasury module (kd.tmc.fbp), written for this project's plug-ins.
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;
import kd.tmc.fbp.common.util.EmptyUtil;

public final class TmcViewInputHelper {

    private TmcViewInputHelper() {
    }

    /**
     * Sets a field without firing propertyChanged, then redraws it.
     */
    public static void setValWithoutPropChgEvt(FormView view, IDataModel model, String key, Object value) {
        setValWithoutDataChanged(model, key, value);
        view.updateView(key);
    }

    /**
     * Sets a field without firing propertyChanged.
     */
    public static void setValWithoutDataChanged(IDataModel model, String key, Object value) {
        model.beginInit();
        try {
            model.setValue(key, value);
        } finally {
            model.endInit();
        }
    }

    public static void registerMustInput(FormView view, boolean mustInput, String... keys) {
        for (String key : keys) {
            view.setMustInput(key, mustInput);
        }
    }

    public static void registerDisableStatus(FormView view, String... keys) {
        view.setEnable(false, keys);
    }

    /**
     * True when every named field is filled. Otherwise false, and unless silent one tip names the
     * empty fields.
     */
    public static boolean checkMustInput(FormView view, IDataModel model, boolean silent, String... keys) {
        List<String> empty = new ArrayList<>();
        for (String key : keys) {
            if (EmptyUtil.isEmpty(model.getValue(key))) {
                empty.add(key);
            }
        }
        if (empty.isEmpty()) {
            return true;
        }
        if (!silent) {
            view.showTipNotification(ResManager.loadKDString("请先填写：%s", "TmcViewInputHelper_0", "tmc-fbp-common",
                    String.join(", ", empty)));
        }
        return false;
    }
}

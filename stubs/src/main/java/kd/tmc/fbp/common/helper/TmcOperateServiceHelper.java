// Stand-in for the common treasury module (kd.tmc.fbp), written for this project's plug-ins.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public final class TmcOperateServiceHelper {

    private TmcOperateServiceHelper() {
    }

    /**
     * Runs an operation on records with no form open. "save" writes them to the store; the other
     * operations belong to server code outside this project and just succeed.
     */
    public static OperationResult execOperate(String operateKey, String entity, DynamicObject[] data, OperateOption option) {
        if ("save".equals(operateKey) && data != null && data.length > 0) {
            SaveServiceHelper.save(data);
        }
        return new OperationResult();
    }
}

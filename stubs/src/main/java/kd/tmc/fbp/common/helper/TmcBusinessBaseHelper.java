// Stand-in for the common treasury module (kd.tmc.fbp), written for this project's plug-ins.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class TmcBusinessBaseHelper {

    private TmcBusinessBaseHelper() {
    }

    /**
     * The org's base currency, or null when the org or its base currency is missing.
     */
    public static DynamicObject getCasBaseCurrency(Long orgId) {
        if (orgId == null) {
            return null;
        }
        DynamicObject org = BusinessDataServiceHelper.loadSingle("bos_org", "basecurrency",
                new QFilter[]{new QFilter("id", "=", orgId)});
        return org == null ? null : org.getDynamicObject("basecurrency");
    }

    /**
     * The internal org a supplier or customer stands for; null when it has none.
     */
    public static DynamicObject getInternalOrg(DynamicObject supplierOrCustomer) {
        return supplierOrCustomer == null ? null : supplierOrCustomer.getDynamicObject("internalorg");
    }
}

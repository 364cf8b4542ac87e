// Stand-in for the common treasury module (kd.tmc.fbp), written for this project's plug-ins.
package kd.tmc.fbp.common.helper;

import kd.bos.orm.query.QFilter;

public final class TmcAccountHelper {

    private TmcAccountHelper() {
    }

    /**
     * Filter on bd_accountbanks for the accounts the org holds.
     */
    public static QFilter getAccountBankFilterByOrg(long orgId) {
        return new QFilter("company.id", "=", orgId);
    }
}

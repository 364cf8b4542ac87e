// Stand-in for the common treasury module (kd.tmc.fbp), written for this project's plug-ins.
package kd.tmc.fbp.common.helper;

import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * List parameters for picking a bank account: an org's accounts, or a supplier's or customer's
 * bank rows.
 */
public final class ListConstructorHelper {

    private ListConstructorHelper() {
    }

    public static ListShowParameter getAccountbanksInfoShowParameter(Object orgId) {
        ListShowParameter lsp = new ListShowParameter();
        lsp.setFormId("bd_accountbanks");
        lsp.getListFilterParameter().getQFilters()
                .add(TmcAccountHelper.getAccountBankFilterByOrg(Long.parseLong(orgId.toString())));
        return lsp;
    }

    public static ListShowParameter getSupplierBankInfoShowParameter(Object supplierId) {
        return getBankEntryShowParameter("bd_supplier", supplierId);
    }

    public static ListShowParameter getCustomerBankInfoShowParameter(Object customerId) {
        return getBankEntryShowParameter("bd_customer", customerId);
    }

    /**
     * Lists the entry_bank rows of one record; a picked row carries the row id as entry key.
     */
    private static ListShowParameter getBankEntryShowParameter(String entity, Object id) {
        ListShowParameter lsp = new ListShowParameter();
        lsp.setFormId(entity);
        lsp.setCustomParam("listentry", "entry_bank");
        lsp.getListFilterParameter().getQFilters().add(new QFilter("id", "=", id));
        return lsp;
    }
}

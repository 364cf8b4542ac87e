/*
 * Static lookups for supply-chain financing. One returns the currency ids a bank account allows,
 * read by loading the account's multi-valued currency field. The other returns the credit type id
 * set on a financing type, read with a query. Both return an empty result, not an error, when the
 * id is null or no record matches.
 */
package kd.tmc.scf.common.helper;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 供应链融资业务查询
 */
public class BusinessHelper {

    private BusinessHelper() {
    }

    /**
     * 银行账户支持的币种 id；账户不存在时返回空集合。
     *
     * @param accountId 银行账户（bd_accountbanks）id
     */
    public static Set<Long> getCurrencyPks(Long accountId) {
        // LinkedHashSet keeps the account's currency order and drops duplicates; callers get this
        // same empty set back on every early exit.
        Set<Long> currencyIds = new LinkedHashSet<>();
        if (accountId == null) {
            return currencyIds;
        }
        DynamicObject account = BusinessDataServiceHelper.loadSingle("bd_accountbanks", "currency",
                new QFilter[]{new QFilter("id", "=", accountId)});
        if (account == null) {
            return currencyIds;
        }
        // The currency field is multi-valued: one row per currency, the currency in fbasedataid.
        DynamicObjectCollection rows = account.getDynamicObjectCollection("currency");
        for (DynamicObject row : rows) {
            DynamicObject currency = row.getDynamicObject("fbasedataid");
            if (currency != null) {
                currencyIds.add((Long) currency.getPkValue());
            }
        }
        return currencyIds;
    }

    /**
     * 供应链融资类型对应的授信类型 id；融资类型不存在或未设置授信类型时返回 null。
     *
     * @param scfTypeId 供应链融资类型（scf_scftype）id
     */
    public static Long getCreditTypeByScfTypeId(Long scfTypeId) {
        if (scfTypeId == null) {
            return null;
        }
        DynamicObjectCollection rows = QueryServiceHelper.query("scf_scftype", "credittype",
                new QFilter[]{new QFilter("id", "=", scfTypeId)});
        // The filter is on the primary key, so at most one row matches and only the first is read.
        if (rows.isEmpty()) {
            return null;
        }
        long creditTypeId = rows.get(0).getLong("credittype");
        // An id of 0 is treated as no credit type and returned as null, so callers test for null
        // only.
        return creditTypeId == 0L ? null : creditTypeId;
    }
}

/*
 * Supplies the financing-debt fee tab with the bill's amount field key "amount" and its currency
 * field key "currency", each paired with a localized caption.
 */
package kd.tmc.scf.formplugin.feedetail;

import kd.bos.dataentity.resource.ResManager;
import kd.tmc.fbp.formplugin.common.feedetail.AbstractBizBillFeeTabEdit;

import org.apache.commons.lang3.tuple.Pair;

public class FinDebtsFeeDetailTabEdit extends AbstractBizBillFeeTabEdit {

    @Override
    public Pair<String, String> getBizBillFeeAmtFieldProp() {
        // Each pair holds the bill field key and its display caption, which ResManager loads by
        // resource id from the tmc-scf-formplugin resource set.
        return Pair.of("amount", ResManager.loadKDString("融资金额", "FinDebtsFeeDetailTabEdit_0", "tmc-scf-formplugin", new Object[0]));
    }
    
    @Override
    public Pair<String, String> getBizBillCurrencyFieldProp() {
    	return Pair.of("currency", ResManager.loadKDString("币种", "FinDebtsFeeDetailTabEdit_1", "tmc-scf-formplugin", new Object[0]));
    }

}

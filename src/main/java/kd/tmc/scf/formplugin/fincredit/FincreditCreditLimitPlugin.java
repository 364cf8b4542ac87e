/*
 * Adapts the base credit-limit plugin to the financing credit bill by naming the bill fields it
 * reads and writes. The credit type and credit variety both come from the chosen financing type
 * (scftype). Edits to bank, org, type, amount or currency clear the chosen credit limit. The full
 * amount is taken at a 100 ratio, without pre-occupation.
 */
package kd.tmc.scf.formplugin.fincredit;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.formplugin.common.AbstractCreditLimitEditPlugin;
import kd.tmc.scf.common.helper.BusinessHelper;

public class FincreditCreditLimitPlugin extends AbstractCreditLimitEditPlugin {

	@Override
	protected Map<String, String> getBizPropertys() {
		// Keys are the names the base plugin asks for, and values are this bill's fields; for
		// example, finorg reads the funder bank.
		Map<String,String> propertys = new HashMap<String,String>();
		propertys.put("org", "org");
		propertys.put("finorg", "funderbank");
		propertys.put("amount", "amount");
		propertys.put("startDate", "startdate");
		propertys.put("endDate", "enddate");
		propertys.put("currency", "currency");
		return propertys;
	}

	public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        switch (key) {
            case "funderbank":
            case "org":
            case "scftype":
            case "amount":
            case "currency": {
                // Any of these edits makes the chosen limit outdated, so it is set to null.
                getModel().setValue("creditlimit", null);
                break;
            }
        }
    }

	@Override
	protected Long getCreditTypeId() {
		// Expects scftype to be filled; its primary key is cast to Long and mapped to a credit
		// type.
		return BusinessHelper.getCreditTypeByScfTypeId((Long)getFinProduct().getPkValue());
	}

	@Override
	protected String getCreditVariety() {
		DynamicObject finProduct = (DynamicObject) getModel().getValue("scftype");//融资品种
		return finProduct.getString("name");
	}

	@Override
	protected BigDecimal setCreditRatio() {
		// 默认占用额度比例是100
		return new BigDecimal("100");
	}
	
	private DynamicObject getFinProduct() {
		return (DynamicObject) getModel().getValue("scftype");
	}

	@Override
	public boolean isPreOccupy() {
		return false;
	}

	@Override
	protected BigDecimal getAmount() {
		return (BigDecimal) getModel().getValue("amount");//申请授信额度
	}

	@Override
	public boolean checkCreditlimitParams() {
		// 必录信息
        return TmcViewInputHelper.checkMustInput(getView(), this.getModel(), false, new String[] { "currency", "amount", "funderbank", "scftype" });//币种、申请授信额度、所属银行、供应链融资类型
	}
	
	protected String getCreditUseCurrencyField() {
		return "creditcurrency";
	}

	@Override
	protected String getCreditUseAmtField() {
		return "creditamt";
	}

}

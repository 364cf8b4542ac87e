/*
 * Connects a supply chain financing form to two credit limits: a funder limit in "creditlimit" and
 * an organisation limit in "orgcreditlimit". The methods give the credit-limit base plugin field
 * names, amounts, product type and usage fields. Which limit is meant depends on the F7 key cached
 * in beforeF7Select, so that key must be cached before the other methods read it. Credit-use
 * records are tagged with entry id 1 for the funder limit and 2 for the org limit, and
 * setCreditUseFields reads those tags back. Changing the party, product, amount or currency clears
 * the limits that depend on it.
 */
package kd.tmc.scf.formplugin.common;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.CreditFinTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.AbstractCreditLimitEditPlugin;
import kd.tmc.scf.common.helper.BusinessHelper;

/**
 * 融资申请授信使用插件
 */
public class ScfFinBillCreditLimitPlugin extends AbstractCreditLimitEditPlugin {

    /**
     * Maps generic credit properties to form fields. Opening the orgcreditlimit F7 maps org to
     * company and finorg to org. Opening creditlimit, or before any F7 has been opened, maps org
     * to org and finorg to funderbank.
     */
    protected Map<String, String> getBizPropertys() {
        Map<String, String> propertys = new HashMap<>();

        propertys.put("org", getOrgField());
        propertys.put("finorg", getFinOrgField());
        propertys.put("amount", "amount");
        propertys.put("startDate", "startdate");
        propertys.put("endDate", "enddate");
        propertys.put("currency", "currency");

        return propertys;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Record which credit-limit F7 is opening before calling super. getOrgField,
        // getFinOrgField, creditType and the use-field getters all read this cached key to decide
        // between the funder limit and the org limit.
        String key = ((Control)evt.getSource()).getKey();
        if(getCreditlimiFieldMap().containsKey(key)){
            getPageCache().remove("creditmlimitf7_key");
            getPageCache().put("creditmlimitf7_key", key);
        }
        super.beforeF7Select(evt);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        // Each change clears only the limits matched on the changed field: funderbank affects the
        // funder limit, company affects the org limit, and org, scftype, amount or currency affect
        // both. This drops a limit that was chosen for the old values.
        switch(key){
            case "funderbank":{
                this.getModel().setValue("creditlimit", null);
                break;
            }
            case "company":{
                this.getModel().setValue("orgcreditlimit", null);
                break;
            }
            case "org":
            case "scftype":
            case "amount":
            case "currency":{
                this.getModel().setValue("creditlimit", null);
                this.getModel().setValue("orgcreditlimit", null);
                break;
            }
            default:break;
        }
    }
    /**
     * The id argument is ignored. The result only tags which limit a usage belongs to: 1 for
     * "creditlimit" and 2 for any other field.
     */
    protected Long getSourceBillEntryId(String fieldF7, Long id){
        return "creditlimit".equals(fieldF7) ? 1L : 2L;
    }

    private String getOrgField(){
        String orgField = "org";
        if(isClickOrgCreditLimitKey()){
            orgField = "company";
        }
        return orgField;
    }

    private String getFinOrgField(){
        String finOrgField = "funderbank";
        if(isClickOrgCreditLimitKey()){
            finOrgField = "org";
        }
        return finOrgField;
    }
    /**
     * The credit type is derived from the financing type's id. getFinProduct raises a business
     * error with a message when scftype is empty, instead of returning null.
     */
    protected Long getCreditTypeId(){
        return BusinessHelper.getCreditTypeByScfTypeId((Long) getFinProduct().getPkValue());
    }

    protected String creditType(){
        return isClickOrgCreditLimitKey() ? CreditFinTypeEnum.ORG.getValue() : CreditFinTypeEnum.FINORG.getValue();
    }

    /**
     * True only after the orgcreditlimit F7 has been opened. With no cached key, every switch in
     * this class falls back to the funder-limit fields.
     */
    private boolean isClickOrgCreditLimitKey(){
        String creditLimitF7Key = getPageCache().get("creditmlimitf7_key");
        return "orgcreditlimit".equals(creditLimitF7Key);
    }

    /**
     * The financing type's name is used as the credit variety.
     */
    protected String getCreditVariety(){
        DynamicObject finProduct = (DynamicObject) this.getModel().getValue("scftype");
        return finProduct.getString("name");
    }
    /**
     * A fixed ratio of 100 is returned, whatever the form data.
     */
    protected BigDecimal setCreditRatio(){
        return new BigDecimal("100");
    }

    private DynamicObject getFinProduct(){
        if (this.getModel().getValue("scftype") == null) {
            throw new KDBizException(ResManager.loadKDString("供应链融资类型不能为空。", "ScfFinBillCreditLimitPlugin_0", "tmc-scf-formplugin", new Object[0]));
        }
        return (DynamicObject)this.getModel().getValue("scftype");
    }

    public boolean isPreOccupy() {
        return false;
    }
    protected BigDecimal getAmount(){
        return (BigDecimal) this.getModel().getValue("amount");
    }

    /**
     * Only the keys are used: beforeF7Select checks containsKey to decide whether to cache the F7
     * key, and the values stay empty. A new map is built on each call.
     */
    protected Map<String, String> getCreditlimiFieldMap() {
        Map<String, String> fieldMap = new HashMap<>(16);
        fieldMap.put("creditlimit", "");
        fieldMap.put("orgcreditlimit","");
        return fieldMap;
    }
    /**
     * Does nothing unless at least one limit is chosen and the bill already has an id, because
     * credit-use records are looked up by that id.
     */
    protected void setCreditUseFields() {
        DynamicObject creditLimit = (DynamicObject)this.getModel().getValue("creditlimit");
        DynamicObject orgCreditLimit = (DynamicObject)this.getModel().getValue("orgcreditlimit");
        if (EmptyUtil.isNoEmpty(creditLimit) || EmptyUtil.isNoEmpty(orgCreditLimit)) {
            Long id = (Long)this.getModel().getValue("id");
            if (EmptyUtil.isEmpty(id)) {
                return;
            }
            QFilter qFilter = new QFilter("sourcebillid", "=", id);
            // Each credit-use record of this bill copies its realamt and currency into the field
            // pair chosen by its tag. For example, tag 1 goes to creditamt/creditcurrency, and 2
            // or any other value goes to orgcreditamt/orgcreditcurrency.
            DynamicObject[] creditUses = TmcDataServiceHelper.load("cfm_credituse", "sourcebillentryid, currency, realamt", qFilter.toArray());
            if (EmptyUtil.isNoEmpty(creditUses)) {
                for (DynamicObject creditUse : creditUses) {
                    long sourcebillentryid = creditUse.getLong("sourcebillentryid");
                    String creditAmt = sourcebillentryid == 1L ? "creditamt" : "orgcreditamt";
                    String creditCurrency = sourcebillentryid == 1L ? "creditcurrency" : "orgcreditcurrency";
                    TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), creditAmt, creditUse.getBigDecimal("realamt"));
                    TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), creditCurrency, creditUse.getDynamicObject("currency"));
                }

            }
        }
    }
    /**
     * Uses the same switch as the org mapping: an opened orgcreditlimit F7 targets the org usage
     * fields, and otherwise the funder usage fields are used.
     */
    protected String getCreditUseAmtField() {
        return isClickOrgCreditLimitKey() ? "orgcreditamt" : "creditamt";
    }
    protected String getCreditUseCurrencyField() {
        return isClickOrgCreditLimitKey() ? "orgcreditcurrency" : "creditcurrency";
    }
}

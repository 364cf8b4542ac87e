// Stand-in for the common treasury module (kd.tmc.fbp), written for this project's plug-ins.
package kd.tmc.fbp.formplugin.common;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.CreditFinTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * Credit limits on a bill: filters the credit-limit pickers (cfm_creditlimit) by the bill's
 * values, records the bill's credit use (cfm_credituse) when it is audited (or saved, when it
 * pre-occupies), and shows the recorded use when the bill is opened.
 *
 * getBizPropertys maps the names org, finorg, amount and currency to the bill's fields.
 */
public abstract class AbstractCreditLimitEditPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {

    private static final BigDecimal HUNDRED = new BigDecimal("100");

    protected abstract Map<String, String> getBizPropertys();

    protected abstract Long getCreditTypeId();

    /**
     * The credit-limit fields (keys) of the bill.
     */
    protected Map<String, String> getCreditlimiFieldMap() {
        return Collections.singletonMap("creditlimit", "");
    }

    /**
     * Whether a credit-limit picker may open; by default every field of getBizPropertys is filled.
     */
    public boolean checkCreditlimitParams() {
        return TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false,
                getBizPropertys().values().toArray(new String[0]));
    }

    /**
     * Which kind of party grants the limit: the value of the credit limit's fintype.
     */
    protected String creditType() {
        return CreditFinTypeEnum.FINORG.getValue();
    }

    public boolean isPreOccupy() {
        return false;
    }

    protected Long getSourceBillEntryId(String creditLimitField, Long billId) {
        return billId;
    }

    protected String getCreditVariety() {
        return null;
    }

    /**
     * Percentage of the amount the bill takes from the limit.
     */
    protected BigDecimal setCreditRatio() {
        return HUNDRED;
    }

    protected BigDecimal getAmount() {
        return (BigDecimal) this.getModel().getValue(getBizPropertys().get("amount"));
    }

    protected String getCreditUseAmtField() {
        return "creditamt";
    }

    protected String getCreditUseCurrencyField() {
        return "creditcurrency";
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        for (String key : getCreditlimiFieldMap().keySet()) {
            BasedataEdit edit = this.getControl(key);
            if (edit != null) {
                edit.addBeforeF7SelectListener(this);
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String key = evt.getProperty().getName();
        if (!getCreditlimiFieldMap().containsKey(key)) {
            return;
        }
        if (!checkCreditlimitParams()) {
            evt.setCancel(true);
            return;
        }
        Map<String, String> props = getBizPropertys();
        QFilter filter = new QFilter("org", "=", fieldValueId(props.get("org")));
        filter.and("finorg", "=", fieldValueId(props.get("finorg")));
        filter.and("currency", "=", fieldValueId(props.get("currency")));
        filter.and("credittype", "=", getCreditTypeId());
        filter.and("fintype", "=", creditType());
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        showParameter.getListFilterParameter().getQFilters().add(filter);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        if (result == null || !result.isSuccess()) {
            return;
        }
        if ("audit".equals(operateKey) || ("save".equals(operateKey) && isPreOccupy())) {
            saveCreditUses();
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setCreditUseFields();
    }

    /**
     * Shows the bill's latest credit use in getCreditUseAmtField and getCreditUseCurrencyField.
     */
    protected void setCreditUseFields() {
        Object billId = this.getModel().getDataEntity().getPkValue();
        if (EmptyUtil.isEmpty(billId)) {
            return;
        }
        DynamicObject[] uses = TmcDataServiceHelper.load("cfm_credituse", "realamt,currency",
                new QFilter[]{new QFilter("sourcebillid", "=", billId)});
        DynamicObject latest = null;
        for (DynamicObject use : uses) {
            if (latest == null || use.getLong("id") > latest.getLong("id")) {
                latest = use;
            }
        }
        if (latest != null) {
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), getCreditUseAmtField(), latest.getBigDecimal("realamt"));
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), getCreditUseCurrencyField(), latest.getDynamicObject("currency"));
        }
    }

    /**
     * One credit use per filled credit-limit field; a use already recorded for the same bill and
     * entry is updated rather than added again.
     */
    private void saveCreditUses() {
        Long billId = (Long) this.getModel().getDataEntity().getPkValue();
        Object currency = this.getModel().getValue(getBizPropertys().get("currency"));
        BigDecimal amount = getAmount();
        BigDecimal realAmt = amount == null ? BigDecimal.ZERO : amount.multiply(setCreditRatio()).divide(HUNDRED);
        for (String field : getCreditlimiFieldMap().keySet()) {
            Object creditLimit = this.getModel().getValue(field);
            if (EmptyUtil.isEmpty(creditLimit)) {
                continue;
            }
            Long entryId = getSourceBillEntryId(field, billId);
            QFilter filter = new QFilter("sourcebillid", "=", billId).and("sourcebillentryid", "=", entryId);
            DynamicObject use = BusinessDataServiceHelper.loadSingle("cfm_credituse", "id", filter.toArray());
            if (use == null) {
                use = BusinessDataServiceHelper.newDynamicObject("cfm_credituse");
            }
            use.set("creditlimit", creditLimit);
            use.set("sourcebillid", billId);
            use.set("sourcebillentryid", entryId);
            use.set("creditvariety", getCreditVariety());
            use.set("currency", currency);
            use.set("realamt", realAmt);
            SaveServiceHelper.save(new DynamicObject[]{use});
        }
    }

    /**
     * A field's value as a filter value: a reference gives its id.
     */
    private Object fieldValueId(String field) {
        Object value = field == null ? null : this.getModel().getValue(field);
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}

/*
 * Drives the financing repayment bill form. It filters the two account F7 lists, keeps each bank
 * field in step with its account, and toggles whether the applying repayment account is required.
 * The applying account list is scoped by the company field and the repayment account list by org.
 * Both are limited to normal-status accounts and, once set, the bill's currency. Because org is
 * cleared on new bills, the repayment account F7 refuses to open until a core company is chosen.
 */
package kd.tmc.scf.formplugin.finrepay;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 融资还款单，表单插件。
 */
public class FinRepayBillEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void afterCreateNewData(EventObject e) {
        // 申请公司默认清空
        getModel().setValue("org", null);
    }

    /**
     * Only these two controls are bound, matching the two cases in beforeF7Select.
     */
    @Override
    public void registerListener(EventObject e) {
        BasedataEdit applypayacct = this.getControl("applypayacct");
        applypayacct.addBeforeF7SelectListener(this);
        BasedataEdit payAcct = this.getControl("payacct");
        payAcct.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String prop = evt.getProperty().getName();
        switch (prop) {
            case "applypayacct":
                this.applyPayAcctF7(evt);
                break;
            case "payacct":
                this.payAcctF7(evt);
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        // Only the first entry of the change set is read, and the new value comes from the event
        // rather than from a fresh model read.
        Object newVal = e.getChangeSet()[0].getNewValue();
        switch (propName) {
            case "payacct": // 还款银行账号
                if (EmptyUtil.isEmpty(newVal)) {
                    getModel().setValue("paybank", null);
                    return;
                }
                // paybank is set from the pk of the bank on the chosen account, and cleared when
                // the account is cleared.
                getModel().setValue("paybank", ((DynamicObject) newVal).getDynamicObject("bank").getPkValue());
                break;
            case "applypayacct":
                if (EmptyUtil.isEmpty(newVal)) {
                    getModel().setValue("applypaybank", null);
                    return;
                }
                getModel().setValue("applypaybank", ((DynamicObject) newVal).getDynamicObject("bank").getPkValue());
                break;
            case "genapplypaybill": // 是否生成付款申请单，控制付款申请还款账户必录
                // Turning genapplypaybill on makes applypayacct required, and turning it off drops
                // that requirement.
                this.setApplyMustInput((Boolean) newVal);
                break;
        }
    }

    /**
     * 设置申请还款账户必录。
     */
    private void setApplyMustInput(boolean isApplyPush2Paybill) {
        TmcViewInputHelper.registerMustInput(this.getView(), isApplyPush2Paybill, "applypayacct");
    }

    /**
     * 申请公司账号动态录入。
     */
    private void applyPayAcctF7(BeforeF7SelectEvent evt) {
        DynamicObject company = (DynamicObject) getModel().getValue("company");
        DynamicObject currency = (DynamicObject) getModel().getValue("currency");
        if (EmptyUtil.isEmpty(company)) {
            evt.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("请先维护申请公司。", "FinRepayBillEdit_0", "tmc-scf-formplugin"));
            return;
        }
        // The company pk is read through its string form and parsed, so it must be numeric text.
        long orgId = (company != null) ? Long.parseLong(company.getPkValue().toString()) : 0L;
        // The list keeps accounts of the organisation that are in normal status and, once the bill
        // has a currency, whose currency collection contains it.
        QFilter qf = TmcAccountHelper.getAccountBankFilterByOrg(orgId)
                .and("acctstatus", "=", BankAcctStatusEnum.NORMAL.getValue());
        if (EmptyUtil.isNoEmpty(currency)) {
            qf = qf.and(new QFilter("currency.fbasedataid.id", "in", currency.getPkValue())); // 过滤出与币别相同的账号
        }
        ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
        sp.getCustomParams().put("isclearcorefilter", "true");
        // The filter is appended to the list's existing filters rather than replacing them. The
        // custom param isclearcorefilter is passed to the list as the text true.
        sp.getListFilterParameter().getQFilters().add(qf);
    }

    /**
     * 还款方账号动态录入。
     */
    private void payAcctF7(BeforeF7SelectEvent evt) {
        DynamicObject org = (DynamicObject) getModel().getValue("org");
        DynamicObject currency = (DynamicObject) getModel().getValue("currency");
        if (EmptyUtil.isEmpty(org)) {
            evt.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("请先维护核心公司(实际付款公司)。", "FinRepayBillEdit_1", "tmc-scf-formplugin"));
            return;
        }
        // Builds the same account filter as applyPayAcctF7 but scoped by org, and leaves the
        // list's custom params as they are.
        long orgId = (org != null) ? Long.parseLong(org.getPkValue().toString()) : 0L;
        QFilter qf = TmcAccountHelper.getAccountBankFilterByOrg(orgId)
                .and("acctstatus", "=", BankAcctStatusEnum.NORMAL.getValue());
        if (EmptyUtil.isNoEmpty(currency)) {
            qf = qf.and(new QFilter("currency.fbasedataid.id", "in", currency.getPkValue())); // 过滤出与币别相同的账号
        }
        ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
        sp.getListFilterParameter().getQFilters().add(qf);
    }
}

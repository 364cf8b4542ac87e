/*
 * Runs the edit-form logic for a debts application bill, keeping the applicant account, bank and
 * currency, the funder with its bank and provider, and the start date, end date and term
 * consistent with one another. Lookup pickers are narrowed by the values already entered, and
 * postbacks of term and end date are checked before they reach the model. The three date fields
 * recalculate one another through writes that raise no change event, so one edit never sets off a
 * chain of further recalculations.
 */
package kd.tmc.scf.formplugin.apply;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.scf.common.enums.FinTypeEnum;
import kd.tmc.scf.common.helper.BusinessHelper;

/**
 * Acts as the form plug-in and as its own lookup listener, so registerListener must attach it
 * before beforeF7Select is ever called.
 */
public class DebtsApplyBillEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        BasedataEdit applypayacct = this.getControl("applypayacct"); //申请人账号
        // addBeforeF7Select skips controls that getControl returns as null, so a form without one
        // of these fields still loads.
        addBeforeF7Select(applypayacct);

        BasedataEdit applypaybank = this.getControl("applypaybank"); //申请人银行
        addBeforeF7Select(applypaybank);

        BasedataEdit funder = this.getControl("funder"); //资金方
        addBeforeF7Select(funder);

        BasedataEdit funderbank = this.getControl("funderbank"); //资金方银行
        addBeforeF7Select(funderbank);

        BasedataEdit provider = this.getControl("provider"); //供应商
        addBeforeF7Select(provider);

        TextEdit textEdit = this.getControl("receracct"); //收款账户
        textEdit.addClickListener(this);

        BasedataEdit currency = this.getControl("currency"); // 币种
        addBeforeF7Select(currency);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Properties with no case here, such as provider and applypaybank, get no extra filter
        // from this plug-in.
        String prop = evt.getProperty().getName();
        switch (prop) {
            case "funder":
                this.funderF7(evt);
                break;
            case "funderbank":
                this.funderbankF7(evt);
                break;
            case "applypayacct":
                this.applypayacctF7(evt);
                break;
            case "currency":
                this.currencyF7(evt);
                break;
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The default currency is the base currency looked up from the applying company's id, and
        // it is set only when both the company and that currency are present.
        DynamicObject org = (DynamicObject) this.getModel().getValue("company");
        if (EmptyUtil.isNoEmpty(org)) {
            DynamicObject currency = TmcBusinessBaseHelper.getCasBaseCurrency((Long) org.getPkValue());
            if (EmptyUtil.isNoEmpty(currency)) {
                this.getModel().setValue("currency", currency);
            }
        }
        Date startdate = (Date) this.getModel().getValue("startdate");
        // End date defaults to one year after the start date, and term is then derived from the
        // pair.
        this.getModel().setValue("enddate", DateUtils.getNextYear(startdate, 1));
        Date enddate = (Date) this.getModel().getValue("enddate");
        // Writing term without a change event keeps termChangeEvt from recomputing the end date
        // just set.
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "term", DateUtils.getDiff_ymd(startdate, enddate));
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source = (Control) e.getSource();
        String key = source.getKey();
        Object value = e.getValue();
        switch (key) {
            case "term":
                // A null value is checked as an empty string; on failure the postback is cancelled
                // and updateView puts the model's previous term back on screen.
                if (!TermHelper.isRightFormat(this.getModel(), this.getView(), value == null ? "" : value.toString())) {
                    e.setCancel(true);
                    this.getView().updateView(key);
                }
                break;
            case "enddate": {
                if (value == null) {
                    return;
                }
                Date startDate = (Date) this.getModel().getValue("startdate");
                if (startDate == null) {
                    return;
                }
                // The typed text is parsed with the control's own format string, so parsing
                // matches what the user sees.
                String fmtStr = ((DateEdit)this.getControl("enddate")).getFormatString();
                Date endDate = DateUtils.stringToDate(value.toString(), fmtStr);
                // after is strict, so an end date on the same day as the start date is accepted.
                if (startDate.after(endDate)) {
                    e.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("到期日不能小于开始日", "DebtsApplyBillEdit_1", "tmc-scf-formplugin"));
                    this.getView().updateView(key);
                }
                break;
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        // Only the first row of the change set is read, which assumes a header field changed one
        // value.
        Object newVal = e.getChangeSet()[0].getNewValue();
        switch (propName) {
            case "company":
                this.companyChangeEvt(newVal);
                break;
            case "applypayacct":
                this.applyPayAcctChangeEvt(newVal);
                break;
            case "funder":
                this.funderChangeEvt(newVal);
                break;
            case "startdate":
                this.startDateChangeEvt();
                break;
            case "enddate":
                this.endDateChangeEvt();
                break;
            case "term":
                this.termChangeEvt();
                break;
        }
    }

    /**
     * 申请公司变更事件
     * @param newVal
     */
    private void companyChangeEvt(Object newVal) {
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        DynamicObject company = (DynamicObject) this.getModel().getValue("company");
        // Financing type is self-initiated when the core org and the applying company have the
        // same primary key; if either is empty it falls to the other type.
        if (EmptyUtil.isNoEmpty(company) && EmptyUtil.isNoEmpty(org) && Objects.equals(org.getPkValue(), company.getPkValue())) {
            this.getModel().setValue("fintype", FinTypeEnum.ZIKAI.getValue());
        } else {
            this.getModel().setValue("fintype", FinTypeEnum.WEIKAI.getValue());
        }
        // The type is locked after every company change, so it can only follow from company and
        // org.
        this.getView().setEnable(false, new String[]{"fintype"});
    }

    /**
     * 申请人账号变更事件
     * @param newVal
     */
    private void applyPayAcctChangeEvt(Object newVal) {
        if(EmptyUtil.isEmpty(newVal)){
            // Clearing the account unlocks currency and clears the bank, but keeps the currency
            // already chosen.
            this.getView().setEnable(true,"currency");
            this.getModel().setValue("applypaybank",null);
            return;
        }
        Object id = ((DynamicObject) newVal).getDynamicObject("bank").getPkValue();
        Object currencyId = ((DynamicObject) newVal).getDynamicObject("defaultcurrency").getPkValue();
        // The set holds every currency the selected account allows.
        Set<Long> ids = BusinessHelper.getCurrencyPks((Long)((DynamicObject) newVal).getPkValue());
        // 非多币种账户 币种默认写入，不可编辑
        if (ids.size() == 1) {
            this.getModel().setValue("currency", currencyId);
            this.getView().setEnable(false, "currency");
        } else if (ids.size() > 1) {
            DynamicObject curr = (DynamicObject) this.getModel().getValue("currency");
            if (EmptyUtil.isNoEmpty(curr) && !ids.contains(curr.getPkValue())) {
                this.getModel().setValue("currency", currencyId);
            }
            this.getView().setEnable(true, "currency");
        }
        // If the account's currency set is empty, neither branch runs and currency keeps its
        // current value and editability.
        this.getModel().setValue("applypaybank", id);
    }

    /**
     * 资金方变更事件
     * @param newVal
     */
    private void funderChangeEvt(Object newVal) {
        DynamicObject orgObj = (DynamicObject) this.getModel().getValue("org");
        // Without a core org the method returns before funderbank is touched, so an old funder
        // bank can remain.
        if (EmptyUtil.isEmpty(orgObj)){
            this.getView().showTipNotification(ResManager.loadKDString("请先维护核心公司。", "DebtsApplyBillEdit_0", "tmc-scf-formplugin"));
            return;
        }
        if(EmptyUtil.isEmpty(newVal)){
            this.getModel().setValue("funderbank", null);
            return;
        }
        DynamicObjectCollection coll = ((DynamicObject) newVal).getDynamicObjectCollection("bankentry");
        DynamicObject provider = ((DynamicObject) newVal).getDynamicObject("scfprovider");
        if(!EmptyUtil.isEmpty(coll)){
            // Only the first bank entry of the funder is taken as the default.
            this.getModel().setValue("funderbank", coll.get(0).getLong("bank.id"));
        } else {
            // A funder with no bank entries leaves funderbank empty.
            this.getModel().setValue("funderbank", null);
        }
        // Provider is overwritten only when the funder carries one; otherwise the earlier provider
        // stays.
        if(EmptyUtil.isNoEmpty(provider)){
            this.getModel().setValue("provider", provider.getPkValue());
        }
    }

    /**
     * 开始日变更事件
     */
    private void startDateChangeEvt() {
        Date startDate = (Date) this.getModel().getValue("startdate");
        if (startDate == null) {
            // A cleared start date clears term and end date together, since neither can be derived
            // without it.
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "term", null);
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "enddate", null);
        } else {
            String term = (String) this.getModel().getValue("term");
            if (EmptyUtil.isNoEmpty(term)) {
                // With a term present the end date follows from start plus term; without one the
                // end date is left unchanged.
                Date endDate = TermHelper.getDateByBaseDate4ymd(term, startDate);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "enddate", endDate);
            }
        }
    }

    /**
     * 到期日变更事件
     */
    private void endDateChangeEvt() {
        Date sDate = (Date)this.getModel().getValue("startdate");
        Date eDate = (Date)this.getModel().getValue("enddate");
        // Term is the year-month-day difference from start to end, and it is cleared if either
        // date is missing.
        if (sDate != null && eDate != null){
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "term", DateUtils.getDiff_ymd(sDate, eDate));
        }else {
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "term", null);
        }
    }

    /**
     * 期限变更事件
     */
    private void termChangeEvt() {
        String termStr = (String)this.getModel().getValue("term");
        // An invalid term clears the end date instead of keeping one that no longer matches.
        if (!TermHelper.isRightFormat(this.getModel(), this.getView(), termStr) ){
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "enddate", null);
        }else {
            Date startDate = (Date)this.getModel().getValue("startdate");
            // A valid term with no start date leaves the end date as it is.
            if (termStr != null && startDate != null) {
                Date endDate = TermHelper.getDateByBaseDate4ymd(termStr, startDate);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "enddate", endDate);
            }
        }
    }

    private void addBeforeF7Select(BasedataEdit basedataEdit) {
        if (Objects.nonNull(basedataEdit)) {
            basedataEdit.addBeforeF7SelectListener(this);
        }
    }

    private void funderF7(BeforeF7SelectEvent evt) {
        DynamicObject orgObj = (DynamicObject) this.getModel().getValue("org");
        if (EmptyUtil.isEmpty(orgObj)) {
            evt.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("请先维护核心公司。", "DebtsApplyBillEdit_0", "tmc-scf-formplugin"));
            return;
        }

        // The id condition serves as a starting filter that the scope conditions are chained onto.
        QFilter filter = new QFilter("id", "!=", 0);
        // 适用范围为全部组织或者适用范围包含核心组织
        filter.and("orgentry.org", "=", null);
        filter.or("orgentry.org", "=", orgObj.getPkValue());

        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        showParameter.getListFilterParameter().getQFilters().add(filter);
    }

    /**
     * 【资金方银行】受【资金方】字段的银行分录过滤
     */
    private void funderbankF7(BeforeF7SelectEvent evt) {
        // 维护列表中的银行
        List<Long> ids = new ArrayList<>(10);
        // The funder is read by its id field, which is empty until a funder is chosen; the picker
        // is then cancelled with a tip.
        Long id = (Long) this.getModel().getValue("funder_id");
        if (EmptyUtil.isEmpty(id)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先维护资金方。", "DebtsApplyBillEdit_3", "tmc-scf-formplugin"));
            evt.setCancel(true);
            return;
        }

        // The funder is reloaded from scf_funder so its bank entries are read from stored data,
        // not the form.
        DynamicObject funder = BusinessDataServiceHelper.loadSingle(id, "scf_funder");
        DynamicObjectCollection colls = funder.getDynamicObjectCollection("bankentry");
        for (DynamicObject coll : colls) {
            ids.add(coll.getLong("bank.id"));
        }

        // A funder with no bank entries adds no filter.
        if (!CollectionUtils.isEmpty(ids)) {
            QFilter filter = new QFilter("id", "in", ids);
            ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            showParameter.getListFilterParameter().getQFilters().add(filter);
        }
    }

    /**
     * 【申请人账号】受【申请公司】字段的银行账户过滤
     */
    private void applypayacctF7(BeforeF7SelectEvent evt) {
        DynamicObject company = (DynamicObject) this.getModel().getValue("company");
        if (EmptyUtil.isEmpty(company)) {
            evt.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("请先维护申请公司。", "DebtsApplyBillEdit_2", "tmc-scf-formplugin"));
            return;
        }

        // Accounts are filtered by the company's id and kept only when their status is normal.
        long orgId = company.getLong("id");
        // 按申请公司过滤正常状态的银行账户
        QFilter qf = TmcAccountHelper.getAccountBankFilterByOrg(orgId).and("acctstatus", "=", BankAcctStatusEnum.NORMAL.getValue());
        ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
        sp.getListFilterParameter().getQFilters().add(qf);
    }

    /**
     * 【币种】受【申请人账号】字段的银行账户--》账户币种过滤
     */
    private void currencyF7(BeforeF7SelectEvent evt) {
        DynamicObject applypayacct = (DynamicObject) this.getModel().getValue("applypayacct");
        // With no applicant account no filter is added; with one, currencies are limited to those
        // the account allows, matching the set applyPayAcctChangeEvt checks.
        if (EmptyUtil.isNoEmpty(applypayacct)) {
            Set<Long> currencyids = BusinessHelper.getCurrencyPks((Long) applypayacct.getPkValue());
            QFilter qFilter = new QFilter("id", "in", currencyids);
            ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
            sp.getListFilterParameter().getQFilters().add(qFilter);
        }
    }
}

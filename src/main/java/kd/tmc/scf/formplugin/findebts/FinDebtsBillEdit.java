/*
 * Drives the edit form of a financing-debt bill. It narrows the pick lists (F7) for funder, funder
 * bank, payment account and currency using values already on the form, and it fills defaults on
 * new and copied bills. When a value changes, it keeps the dependent fields in step: a payment
 * account sets the paying bank and locks or frees the currency, and a funder sets its bank and
 * provider. The return-draft flow runs in a fixed order: the preparatory operation opens an input
 * form, that form's close callback runs the real operation with the entered values, and that
 * operation then refreshes the view.
 */
package kd.tmc.scf.formplugin.findebts;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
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
import kd.tmc.scf.common.helper.BusinessHelper;
import kd.tmc.scf.common.helper.TermChgHeper;

/**
 * 企业承担的债务基础单据编辑插件
 */
public class FinDebtsBillEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    /**
     * Subscribes this plugin to the pick-list opening of five base-data fields, so that
     * beforeF7Select can add its filters.
     */
    public void registerListener(EventObject e) {
        BasedataEdit payacct = this.getControl("payacct");
        payacct.addBeforeF7SelectListener(this);
        BasedataEdit funder = this.getControl("funder");
        funder.addBeforeF7SelectListener(this);
        BasedataEdit funderbank = this.getControl("funderbank");
        funderbank.addBeforeF7SelectListener(this);
        BasedataEdit provider = this.getControl("provider");
        provider.addBeforeF7SelectListener(this);
        BasedataEdit currency = this.getControl("currency");
        currency.addBeforeF7SelectListener(this);
    }

    /**
     * Routes each pick-list opening by field name to its filter method; provider has no case here,
     * so its list opens unfiltered.
     */
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String prop = evt.getProperty().getName();
        switch (prop) {
            case "funder":
                funderF7(evt);
                break;
            case "funderbank":
                funderbankF7(evt);
                break;
            case "payacct":
                payacctF7(evt);
                break;
            case "currency":
                currencyF7(evt);
                break;
        }
    }

    /**
     * On a new bill, defaults the currency to the organisation's base currency, sets the end date
     * one year after the start date, and writes the term between the two dates.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // 设置默认值，币别
        DynamicObject org = (DynamicObject) getModel().getValue("org");
        if(EmptyUtil.isNoEmpty(org)){
            // 查询公司的本位币
            DynamicObject currency  = TmcBusinessBaseHelper.getCasBaseCurrency((Long) org.getPkValue());
            if(EmptyUtil.isNoEmpty(currency)){
                getModel().setValue("currency", currency);
            }
        }
        Date startdate = (Date)getModel().getValue("startdate");
        getModel().setValue("enddate", DateUtils.getNextYear(startdate,1));
        Date enddate = (Date)getModel().getValue("enddate");
        // The term is written without raising a change event, so propertyChanged does not run the
        // term handler and recompute the dates that were just set.
        TmcViewInputHelper.setValWithoutPropChgEvt(getView(),getModel(), "term", DateUtils.getDiff_ymd(startdate, enddate));
    }

    /**
     * Validates term and end-date input before it reaches the model; cancelling the post-back and
     * updating the field puts the previous value back on screen.
     */
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source = (Control)e.getSource();
        String key = source.getKey();
        Object value = e.getValue();
        switch (key) {
            case "term":
                // A null term is checked as an empty string, so the format rule alone decides
                // whether an empty term is accepted.
                if (!TermHelper.isRightFormat(this.getModel(), this.getView(), value == null ? "" : value.toString())) {
                    e.setCancel(true);
                    getView().updateView(key);
                }
                break;
            case "enddate":
                // A cleared end date, or a missing start date, skips the comparison entirely.
                if (value == null) {
                    return;
                }
                Date startDate = (Date) getModel().getValue("startdate");
                if (startDate == null) {
                    return;
                }
                // The posted value arrives as text, so it is parsed with the same format string
                // that the date control displays.
                String fmtStr = ((DateEdit) this.getControl("enddate")).getFormatString();
                Date endDate = DateUtils.stringToDate(value.toString(), fmtStr);
                // The end date must be later, so an end date equal to the start date is refused.
                if (!startDate.before(endDate)) {
                    e.setCancel(true);
                    getView().showTipNotification(ResManager.loadKDString("到期日必须大于开始日", "FinDebtsBillEdit_0", "tmc-scf-formplugin", new Object[0]));
                    getView().updateView(key);
                }
                break;
        }
    }

    /**
     * Reacts to committed changes; only the first entry of the change set is read.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        ChangeData changeData = e.getChangeSet()[0];
        Object newVal = changeData.getNewValue();

        switch (propName) {
            case "payacct":
                if (EmptyUtil.isEmpty(newVal)) {
                    //修改内容为空，放开币别f7字段，清空放款银行
                    getView().setEnable(true, new String[]{"currency"});
                    getModel().setValue("paybank", null);
                } else {
                    //设置放款银行
                    Object paybankId = ((DynamicObject) newVal).getDynamicObject("bank").getPkValue();
                    //设置币别
                    Object currencyId = ((DynamicObject) newVal).getDynamicObject("defaultcurrency").getPkValue();
                    //数据中心-存款账户币别是否多币
                    Set<Long> ids = BusinessHelper.getCurrencyPks((Long) ((DynamicObject) newVal).getPkValue());
                    // ids holds the currencies that the account supports. With one currency, that
                    // currency is set and the field is locked. With several, the form's current
                    // currency is kept if the account supports it and is otherwise replaced by the
                    // account's default, and the field is unlocked. With none, the currency field
                    // is left untouched.
                    if (ids.size() == 1) {
                        getModel().setValue("currency", currencyId);
                        getView().setEnable(false, new String[]{"currency"});
                    } else if (ids.size() > 1) {
                        DynamicObject curr = (DynamicObject) getModel().getValue("currency");
                        if (EmptyUtil.isNoEmpty(curr)) {
                            if (!ids.contains(curr.getPkValue())) {
                                getModel().setValue("currency", currencyId);
                            }
                        }
                        getView().setEnable(true, new String[]{"currency"});
                    }
                    getModel().setValue("paybank", paybankId);
                }
                break;
            case "funder":
                //资金方变化触发放款银行改变
                DynamicObject orgObj = (DynamicObject) getModel().getValue("org");
                // The warning does not stop processing; the funder bank and provider below are
                // still updated.
                if (EmptyUtil.isEmpty(orgObj)) {
                    getView().showTipNotification(ResManager.loadKDString("请先维护核心公司。", "FinDebtsBillEdit_1", "tmc-scf-formplugin", new Object[0]));
                }
                if (EmptyUtil.isEmpty(newVal)) {
                    //修改内容为空
                    getModel().setValue("funderbank", null);
                } else {
                    DynamicObjectCollection coll = ((DynamicObject) newVal).getDynamicObjectCollection("bankentry");
                    DynamicObject provider = ((DynamicObject) newVal).getDynamicObject("scfprovider");
                    //资金方只有一个银行时默认带出该银行
                    // The bank is filled in only when the funder has exactly one bank; otherwise
                    // it is cleared, so the previous funder's bank never outlives the change.
                    getModel().setValue("funderbank", EmptyUtil.isNoEmpty(coll) && coll.size() == 1 ? coll.get(0).getLong("bank.id") : null);
                    // The provider is copied only when the funder has one; otherwise the existing
                    // provider stays.
                    if (EmptyUtil.isNoEmpty(provider)) {
                        getModel().setValue("provider", provider.getPkValue());
                    }
                }
                break;
            case "startdate":
                // Each of the three date and term fields hands off to its own TermChgHeper method
                // with the current model and view.
                TermChgHeper.startDateChgEvt(getModel(),getView());
                break;
            case "enddate":
                TermChgHeper.endDateChgEvt(getModel(),getView());
                break;
            case "term":
                TermChgHeper.termChgEvt(getModel(),getView());
                break;
        }
    }

    /**
     * Opens the return-draft input form only after the preparatory operation succeeds; after the
     * actual return or its cancellation, the bill is refreshed so that the view shows the result.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        OperationResult opResult = args.getOperationResult();
        if ("beforereturndraft".equals(opKey) && opResult.isSuccess()) { //退票之前打开表单，让录入退票数据
            showBackForm("scf_returndraftinfo");
        } else if ("returndraft".equals(opKey) || "cancelreturndraft".equals(opKey)) {
            this.getView().invokeOperation("refresh");
        }
    }
    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        // 复制时，未归还金额默认为融资金额
        BillShowParameter parameter = (BillShowParameter)this.getView().getFormShowParameter();
        Object operate = parameter.getCustomParam("operate");
        // 从列表复制
        if(operate == null || operate.equals("copy")){
            getModel().setValue("norepayamt", getModel().getValue("amount"));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);

        // Return data is null when the pop-up closes without sending anything back, and then
        // nothing runs.
        Map<String, Object> data = (Map<String, Object>) e.getReturnData();
        if (null != data) {
            String actionId = e.getActionId();
            // The action id is the form id passed to CloseCallBack in showBackForm, which ties
            // this branch to the form that afterDoOperation opened.
            if ("scf_returndraftinfo".equals(actionId)) {
                OperateOption option = OperateOption.create();
                Date returnDate = (Date) data.get("returndraftdate");
                // A missing return date falls back to the current date, and the date is passed to
                // the operation as formatted text.
                if (EmptyUtil.isEmpty(returnDate)) {
                    returnDate = DateUtils.getCurrentDate();
                }
                option.setVariableValue("returndraftdate", DateUtils.formatString(returnDate, "yyyy-MM-dd HH:mm:ss"));
                option.setVariableValue("returndraftreason", data.get("returndraftreason").toString());

                // The returndraft operation receives the date and reason through the option, and
                // its completion in afterDoOperation triggers a refresh.
                this.getView().invokeOperation("returndraft", option);
            }
        }
    }

    /**
     * 打开表单
     *
     * @param entityName 表单Id
     */
    private void showBackForm(String entityName) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(entityName);
        // Non-modal, so the bill stays usable while the input form is open.
        showParameter.getOpenStyle().setShowType(ShowType.NonModal);
        showParameter.setCloseCallBack(new CloseCallBack(this, entityName));
        this.getView().showForm(showParameter);
    }

    private void funderF7(BeforeF7SelectEvent evt) {
        DynamicObject orgObj = (DynamicObject) getModel().getValue("org");
        if (EmptyUtil.isEmpty(orgObj)) {
            evt.setCancel(true);
            getView().showTipNotification(ResManager.loadKDString("请先维护核心公司。", "FinDebtsBillEdit_1", "tmc-scf-formplugin", new Object[0]));
            return;
        }
        // Without an organisation the picker is blocked. Otherwise the filter combines a nonzero
        // id with an organisation entry that is either empty or equal to the form's organisation.
        QFilter filter = new QFilter("id", "!=", 0);
        filter.and("orgentry.org", "=", null);
        filter.or("orgentry.org", "=", orgObj.getPkValue());
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        showParameter.getListFilterParameter().getQFilters().add(filter);
    }

    /**
     * 根据选择的资金方过滤银行信息。
     */
    private void funderbankF7(BeforeF7SelectEvent evt) {
        List<Long> ids = new ArrayList<>(10);
        // funder_id is the selected funder's key; when it is empty, the picker is blocked with a
        // hint.
        Long id = (Long) getModel().getValue("funder_id");
        if (EmptyUtil.isEmpty(id)) {
            getView().showTipNotification(ResManager.loadKDString("请先选择资金方。", "FinDebtsBillEdit_3", "tmc-scf-formplugin", new Object[0]));
            evt.setCancel(true);
        } else {
            // The funder is reloaded to read its bank entries so that only those banks are
            // offered; when it has no entries, no filter is added and every bank stays selectable.
            DynamicObject funder = BusinessDataServiceHelper.loadSingle(id, "scf_funder");
            DynamicObjectCollection colls = funder.getDynamicObjectCollection("bankentry");
            for (DynamicObject coll : colls) {
                ids.add(coll.getLong("bank.id"));
            }
            if (!CollectionUtils.isEmpty(ids)) {
                QFilter filter = new QFilter("id", "in", ids);
                ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
                showParameter.getListFilterParameter().getQFilters().add(filter);
            }
        }
    }

    /**
     * 付款账户过滤
     */
    private void payacctF7(BeforeF7SelectEvent evt) {
        DynamicObject org = (DynamicObject) getModel().getValue("org");
        DynamicObject currency = (DynamicObject) getModel().getValue("currency");
        DynamicObject scfapplybillf7 = (DynamicObject) getModel().getValue("scfapplybillf7");
        if (EmptyUtil.isEmpty(org)) {
            evt.setCancel(true);
            getView().showTipNotification(ResManager.loadKDString("请先维护申请公司。", "FinDebtsBillEdit_2", "tmc-scf-formplugin", new Object[0]));
            return;
        }
        long orgId = org == null ? 0L : Long.parseLong(org.getPkValue().toString());
        // Only accounts with normal status that pass the organisation's account filter are listed.
        QFilter qf = TmcAccountHelper.getAccountBankFilterByOrg(orgId).and("acctstatus", "=", BankAcctStatusEnum.NORMAL.getValue());
        // 关联单据时根据币别过滤
        if (EmptyUtil.isNoEmpty(scfapplybillf7) && EmptyUtil.isNoEmpty(currency)) {
            // When an application bill is linked, only accounts holding the form's current
            // currency, if one is set, are offered.
            qf.and(new QFilter("currency.fbasedataid.id", "in", currency.getPkValue()));
        }
        ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
        sp.getListFilterParameter().getQFilters().add(qf);
    }

    /**
     * 币别过滤
     */
    private void currencyF7(BeforeF7SelectEvent evt) {
        // Without a payment account, the currency list stays unfiltered; with one, it shows just
        // the currencies that account holds, which is the same set that propertyChanged uses to
        // lock or free the field.
        DynamicObject payacct = (DynamicObject) getModel().getValue("payacct");
        if (EmptyUtil.isNoEmpty(payacct)) {
            Set<Long> currencyids = BusinessHelper.getCurrencyPks((Long) payacct.getPkValue());
            QFilter qFilter = new QFilter("id", "in", currencyids);
            ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
            sp.getListFilterParameter().getQFilters().add(qFilter);
        }
    }

}

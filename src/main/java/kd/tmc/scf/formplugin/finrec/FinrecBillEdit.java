/*
 * Drives the financing application bill form. It hooks F7 listeners onto the funder and
 * funder-bank fields, reacts to field changes and to one toolbar operation, and checks the term
 * and end date before they reach the model. Choosing a financing credit copies its overlapping
 * fields into the bill and locks them, and clearing the credit unlocks the same fields, so the
 * field list in copyPropertys drives both directions. A funder change cascades to funder bank and
 * provider. The funder F7 will not open until an applying company is set, and the funder-bank F7
 * is filtered by the chosen funder.
 */
package kd.tmc.scf.formplugin.finrec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;
import kd.tmc.scf.common.helper.TermChgHeper;

/**
 * 融资申请单，表单插件。
 */
public class FinrecBillEdit extends AbstractTmcBillEdit implements BeforeF7SelectListener {
    private static final String sep = ".";

    /**
     * Registers this plugin as the before-F7 listener on the funder and funderbank controls.
     * beforeF7Select only dispatches these two keys, so any F7 field added here also needs a case
     * there.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit funderF7 = this.getControl("funder");
        funderF7.addBeforeF7SelectListener(this);
        BasedataEdit funderBankF7 = this.getControl("funderbank");
        funderBankF7.addBeforeF7SelectListener(this);
    }

    /**
     * Clearing org after the new bill is built keeps the funder F7 blocked until the user picks an
     * applying company.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // 申请公司默认清空
        getModel().setValue("org", null);
    }

    /**
     * The bar_fincreditdraw operation runs the same credit copy as editing fincreditbillf7 by
     * hand. The bill re-reads the selected financing credit and re-applies the lock state.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "bar_fincreditdraw":
                fincreditChgEvt();
                break;
        }
    }

    /**
     * The parent handler runs first. The cascades below then read their inputs from the model
     * rather than from args.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propName = args.getProperty().getName();
        switch (propName) {
            case "term": // 期限
                TermChgHeper.termChgEvt(this.getModel(), this.getView());
                break;
            case "startdate": // 融资开始日期
                TermChgHeper.startDateChgEvt(this.getModel(), this.getView());
                break;
            case "enddate": // 融资结束日期
                TermChgHeper.endDateChgEvt(this.getModel(), this.getView());
                break;
            case "fincreditbillf7":
                this.fincreditChgEvt();
                break;
            case "ac_accountname":
                this.applyacctChgEvt();
                break;
            case "funder":
                this.funderChgEvt();
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent bfe) {
        String key = bfe.getProperty().getName();
        switch (key) {
            case "funder":
                this.funderF7Evt(bfe);
                break;
            case "funderbank":
                this.funderBankF7Evt(bfe);
                break;
        }
    }

    /**
     * Runs before typed text reaches the model. Cancelling keeps the model value, and updateView
     * redraws the control so the rejected input is reverted on screen.
     */
    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source = (Control) e.getSource();
        String key = source.getKey();
        Object value = e.getValue();

        switch (key) {
            case "term":
                // A null entry is passed to TermHelper as an empty string, so the format check
                // always receives text.
                if (!TermHelper.isRightFormat(this.getModel(), this.getView(), value == null ? "" : value.toString())) {
                    e.setCancel(true);
                    this.getView().updateView(key);
                }
                break;
            case "enddate":
                // 融资结束日期，如果当前值为空，不用验证格式。
                if (value == null) return;
                // 获取融资开始日期
                Date startDate = (Date) getModel().getValue("startdate");
                // Without a start date there is nothing to compare against, so any end date is
                // accepted.
                if (startDate == null) return;
                // 按控件的日期格式解析录入值
                String fmtStr = ((DateEdit) this.getControl("enddate")).getFormatString();
                Date endDate = DateUtils.stringToDate(value.toString(), fmtStr);
                // Date.after is strict, so an end date equal to the start passes. Only an end
                // parsed as earlier than the start is cancelled with the tip.
                if (startDate.after(endDate)) {
                    e.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("结束日期不能小于开始日期", "FinrecBillEdit_1", "tmc-scf-formplugin"));
                    this.getView().updateView(key);
                }
                break;
        }
    }

    /**
     * 融资额度，值改变事件。
     */
    private void fincreditChgEvt() {
        // EmptyUtil is used so that a cleared credit reference takes the unlock path.
        DynamicObject fincredit = (DynamicObject) this.getModel().getValue("fincreditbillf7");
        if (EmptyUtil.isEmpty(fincredit)) { // 融资信用额度被删除，将控制符状态更改回去
            // Unlocking uses copyPropertys, while locking below uses its own literal list. Both
            // currently name the same twelve fields and must stay in step, or a field could stay
            // locked after the credit is removed.
            this.copyPropertys().stream() // 遍历融资额度表单中与融资申请重复的字段，恢复其可录状态
                    .forEach(item ->
                            this.getView().setEnable(Boolean.TRUE, item.toString())
                    );
            return;
        }

        // 将被选中融资额度单上的值，赋值到当前融资表单。
        DataEntityPropertyCollection propertys = fincredit.getDataEntityType().getProperties();
        DataEntityPropertyCollection props = this.getModel().getDataEntityType().getProperties();
        // A credit property is copied only when it is both in copyPropertys and defined on this
        // bill's entity type, so credit fields the bill lacks are skipped. After the loop recdate
        // is always copied from the credit, and the twelve fields are then locked.
        for (IDataEntityProperty prop : propertys) {
            if (this.copyPropertys().contains(prop.getName())) {
                if (props.containsKey(prop.getName())) { // 融资表单中包含该字段时，才进行赋值处理。
                    this.getModel().setValue(prop.getName(), fincredit.get(prop.getName()));
                }
            }
        }
        // 日期默认
        this.getModel().setValue("recdate", fincredit.getDate("recdate"));
        // 设置受融资额度影响的控制符状态
        TmcViewInputHelper.registerDisableStatus(this.getView(),
                "financetype", "org",
                "financenature", "funder",
                "funderbank", "provider",
                "amount", "startdate",
                "enddate", "term",
                "currency", "protocol"
        );
    }

    /**
     * 返回融资申请单与融资额度中重合字段集合。
     */
    protected List copyPropertys() {
        // Arrays.asList returns a fixed-size list, so callers can read it and test membership but
        // cannot add to it. A subclass override changes what is copied and unlocked, but not the
        // literal lock list in fincreditChgEvt.
        return Arrays.asList(
                "financetype", "org",
                "financenature", "funder",
                "funderbank", "provider",
                "amount", "startdate",
                "enddate", "term",
                "currency", "protocol"
        );
    }

    /**
     * 申请账号改变事件。
     */
    private void applyacctChgEvt() {
        // 当申请账号发生变更时，收款银行同步改变。
        DynamicObject applyacct = (DynamicObject) this.getModel().getValue("ac_accountname");
        if (applyacct == null) { // 申请账号被删除,默认值为空
            this.getModel().setValue("applybank", null);
            return;
        }
        // applybank takes the bank reference of the chosen account, so it follows every account
        // change.
        this.getModel().setValue("applybank", applyacct.get("bank")); // 更改为当前账户的银行
    }

    /**
     * 出资单位改变事件。
     */
    private void funderChgEvt() {
        // Clearing the funder also clears the dependent bank and provider, so neither keeps a
        // value taken from the previous funder.
        DynamicObject funder = (DynamicObject) getModel().getValue("funder");
        if (funder == null) {
            getModel().setValue("funderbank", null); // 出资银行默认为空
            getModel().setValue("provider", null); // 资金提供机构
            return;
        }
        // 出资银行默认取自表体收款银行，如取多个时默认为空
        if (funder.getDynamicObjectCollection("bankentry").size() == 1) {
            // Only a single bank entry is unambiguous. One entry fills funderbank with that bank's
            // id, while zero or several entries leave it empty for the user to pick through the F7
            // filtered in funderBankF7Evt.
            getModel().setValue("funderbank", funder.getDynamicObjectCollection("bankentry").get(0).getLong("bank.id"));
        } else {
            getModel().setValue("funderbank", null);
        }
        // 资金提供机构默认取自出资单位资金方信息。
        getModel().setValue("provider", funder.get("scfprovider"));
    }

    /**
     * 出资单位F7赋值事件。
     */
    private void funderF7Evt(BeforeF7SelectEvent bfe) {
        DynamicObject org = (DynamicObject) getModel().getValue("org");
        if (EmptyUtil.isNoEmpty(org)) {
            // 只显示未限定组织或包含申请公司的出资单位
            ListShowParameter sp = (ListShowParameter) bfe.getFormShowParameter();
            // The two conditions are ORed. A funder with no org entry matches the null test, and
            // one listing the applying company matches by id. setQFilters then replaces any
            // filters already on the list with this single recombined filter.
            QFilter qf = new QFilter("orgentry.org", "is null", "");
            qf.or(new QFilter("orgentry.org.id", "=", org.getPkValue()));
            sp.getListFilterParameter().setQFilters(Arrays.asList(qf.recombine()));
        } else {
            // With no applying company the F7 is cancelled instead of listing every funder.
            bfe.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("请先维护申请公司。", "FinrecBillEdit_0", "tmc-scf-formplugin"));
        }
    }

    /**
     * 出资银行F7赋值事件。
     */
    private void funderBankF7Evt(BeforeF7SelectEvent evt) {
        DynamicObject funder = (DynamicObject) this.getModel().getValue("funder");
        // Without a funder, the list opens with its existing filters untouched.
        if (funder == null) return;
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        // With several bank entries, the list is limited to exactly those banks. For example,
        // entries for banks with ids 11 and 12 produce id in (11, 12).
        if (funder.getDynamicObjectCollection("bankentry").size() > 1) { // 出资单位下有多个收款银行时，只能选择其中的银行
            List<Object> ids = new ArrayList<>();
            funder.getDynamicObjectCollection("bankentry").stream().forEach(dyo -> {
                ids.add(dyo.getDynamicObject("bank").getPkValue());
            });
            QFilter qFilter = new QFilter("id", "in", ids);
            showParameter.getListFilterParameter().setQFilters(Arrays.asList(qFilter.recombine()));
        } else if (funder.getDynamicObjectCollection("bankentry").size() == 0) { // 为空时，只显示启用状态的银行
            QFilter qFilter = new QFilter("enable", "=", BaseEnableEnum.ENABLE.getValue());
            showParameter.getListFilterParameter().setQFilters(Arrays.asList(qFilter.recombine()));
        }
    }

    /**
     * 取基准币
     */
    private void setDefCCY() {
        // Looks up the base currency for the org's id and overwrites currency only when one is
        // found. The pk is cast to Long, so the org pk must hold a Long.
        DynamicObject org = (DynamicObject) getModel().getValue("org");
        if (org == null) return;
        Long orgId = (Long) org.getPkValue();
        DynamicObject currency = TmcBusinessBaseHelper.getCasBaseCurrency(orgId);
        if (currency != null) {
            getModel().setValue("currency", currency);
        }
    }


}

/*
 * Edits a batch of financing bills in one grid and writes the edits back to the stored bills on
 * save. afterBindData reads the "ids" custom parameter, loads those bills and fills ENTRYENTITY
 * with one row per bill. While the user edits, beforeF7Select narrows the funder, funder bank and
 * payment account lookups, and propertyChanged fills or clears the dependent row fields. After the
 * form's save operation, infoSave runs checkMsg, then updateBill, then the platform save on the
 * loaded bills. Grid rows are matched to bills only through the hidden id column, so every row
 * must keep the id it was created with.
 */
package kd.tmc.scf.formplugin.findebts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;

/**
 * 融资单据信息维护编辑界面
 */
public class FinDebtsBillInfoEdit extends AbstractTmcBillEdit implements BeforeF7SelectListener {

    private static final String SAVE = "save";
    /**
     * The field list loaded in afterBindData, and the same fields that batchCreateEntry copies
     * into each row, so a column added to the grid must be added in both places.
     */
    private static final String SELECT_FIELDS = "id,billno,scftype,org,company,payacct,startdate,enddate,funder,funderbank," +
            "provider,recer,protocolno,creditlimit,orgcreditlimit,tradechannel,urgent,loandate";

    /**
     * All four lookups route to beforeF7Select, but that method has no case for org, so the org
     * lookup opens without any extra filter.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit org = this.getControl("org");
        org.addBeforeF7SelectListener(this);

        BasedataEdit funder = this.getControl("funder");
        funder.addBeforeF7SelectListener(this);

        BasedataEdit funderbank = this.getControl("funderbank");
        funderbank.addBeforeF7SelectListener(this);

        BasedataEdit payacct = this.getControl("payacct");
        payacct.addBeforeF7SelectListener(this);
    }

    /**
     * Only enddate is checked. The posted value is still the raw text, so it is parsed with the
     * control's own format string before it is compared with the model's start date.
     */
    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source = (Control) e.getSource();
        String key = source.getKey();
        Object value = e.getValue();
        switch (key) {
            case "enddate": {
                // A cleared end date or a missing start date leaves nothing to compare, so the
                // value is accepted.
                if (value == null) {
                    return;
                }
                Date startDate = (Date) this.getModel().getValue("startdate");
                if (startDate == null) {
                    return;
                }
                String fmtStr = ((DateEdit) this.getControl("enddate")).getFormatString();
                Date endDate = DateUtils.stringToDate(value.toString(), fmtStr);
                // The comparison is strict, so an end date equal to the start date is accepted at
                // this point.
                if (startDate.after(endDate)) {
                    e.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("到期日不能小于开始日",
                            "DebtsApplyBillEdit_1", "tmc-scf-formplugin"));
                    // Cancelling keeps the old value in the model, and redrawing the grid removes
                    // the rejected text from the cell.
                    this.getView().updateView("entryentity");
                }
                break;
            }
        }
    }

    /**
     * Each case adds its own list filter or cancels the lookup. Any other property, including org,
     * passes through unchanged.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String prop = evt.getProperty().getName();
        switch (prop) {
            case "funder":
                this.funderF7(evt);
                break;
            case "funderbank":
                this.funderbankF7(evt);
                break;
            case "payacct":
                this.payacctF7(evt);
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        switch (propName) {
            case "funder": {
                // The funder is read from the current grid row, and the dependent fields below are
                // written to that same row index.
                int entryIdx = this.getModel().getEntryCurrentRowIndex("ENTRYENTITY");
                DynamicObject funder = (DynamicObject) this.getModel().getValue("funder", entryIdx);
                DynamicObject orgObj = (DynamicObject) this.getModel().getValue("org");
                if (Objects.isNull(orgObj)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先维护核心公司。", "FinDebtsBillInfoEdit_0", "tmc-scf-formplugin"));
                    return;
                }
                // Both early returns skip all the clearing below, so emptying the funder leaves
                // funderbank, provider and creditlimit as they were.
                if (EmptyUtil.isEmpty(funder)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先维护资金方。", "FinDebtsBillInfoEdit_8", "tmc-scf-formplugin"));
                    return;
                }
                DynamicObjectCollection coll = funder.getDynamicObjectCollection("bankentry");
                DynamicObject provider = funder.getDynamicObject("scfprovider");
                // With no bank rows or several of them, the bank is cleared and left for the user
                // to pick through the filtered F7.
                if (!EmptyUtil.isEmpty(coll) && coll.size() == 1) {
                    getModel().setValue("funderbank", coll.get(0).getLong("bank.id"), entryIdx);
                } else {
                    this.getModel().setValue("funderbank", null, entryIdx);
                }
                // A funder without a provider keeps whatever provider the row already had, rather
                // than clearing it.
                if (EmptyUtil.isNoEmpty(provider)) {
                    this.getModel().setValue("provider", provider.getPkValue(), entryIdx);
                }
                // The credit limit is reset on every funder change that reaches this point, so the
                // user must pick it again.
                this.getModel().setValue("creditlimit", null, entryIdx);
                break;
            }
            case "org":
            // Changing org or scftype resets both the row's credit limit and its org credit limit.
            case "scftype": {
                int entryIdx = this.getModel().getEntryCurrentRowIndex("ENTRYENTITY");
                this.getModel().setValue("creditlimit", null, entryIdx);
                this.getModel().setValue("orgcreditlimit", null, entryIdx);
                break;
            }
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // The list plugin supplies these ids. With none, the grid stays empty and a later save
        // stops at checkMsg with its "no data" message.
        List<Long> ids = (List<Long>) customParams.get("ids");
        if (EmptyUtil.isNoEmpty(ids)) {
            DynamicObject[] bills = TmcDataServiceHelper.load("scf_findebtsbill", SELECT_FIELDS, new QFilter[]{new QFilter("id", "in", ids)});
            batchCreateEntry(bills);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if (SAVE.equals(operateKey)) {
            this.infoSave();
        }
    }

    /**
     * 批量新增分录行
     */
    private void batchCreateEntry(DynamicObject[] bills) {
        // A null or empty array adds no rows and leaves the model untouched.
        if (EmptyUtil.isEmpty(bills)) {
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // The batch insert runs in the model's init state, and endInit closes that state only
        // after all rows have been created.
        model.beginInit();
        // The order of the addField calls must match the order of values in each rowData array
        // below; a mismatch would shift values into the wrong columns.
        TableValueSetter vs = new TableValueSetter();

        vs.addField("id");
        vs.addField("billno");
        vs.addField("scftype");
        vs.addField("org");
        vs.addField("company");
        vs.addField("payacct");
        vs.addField("startdate");
        vs.addField("enddate");
        vs.addField("funder");
        vs.addField("funderbank");
        vs.addField("provider");
        vs.addField("recer");
        vs.addField("protocolno");
        vs.addField("creditlimit");
        vs.addField("orgcreditlimit");
        vs.addField("tradechannel");
        vs.addField("urgent");
        vs.addField("loandate");

        for (DynamicObject bill : bills) {
            // Reference fields go in as primary keys, with 0L when a reference is empty, and plain
            // fields are copied as they are. Example: a bill with no provider yields 0L in the
            // eleventh slot.
            Object[] rowData = {bill.getLong("id"), bill.getString("billno"), getDynamicObjId(bill, "scftype"),
                    getDynamicObjId(bill, "org"), getDynamicObjId(bill, "company"), getDynamicObjId(bill, "payacct"),
                    bill.getDate("startdate"), bill.getDate("enddate"), getDynamicObjId(bill, "funder"),
                    getDynamicObjId(bill, "funderbank"), getDynamicObjId(bill, "provider"), bill.getString("recer"),
                    bill.getString("protocolno"), getDynamicObjId(bill, "creditlimit"), getDynamicObjId(bill, "orgcreditlimit"),
                    bill.getString("tradechannel"), bill.getBoolean("urgent"), bill.getDate("loandate")};

            vs.addRow(rowData);
        }
        model.batchCreateNewEntryRow("ENTRYENTITY", vs);
        model.endInit();
        // Turns off the grid's heightLimit setting and redraws it so the newly created rows are
        // shown.
        Map<String, Object> map = new HashMap<>(1);
        map.put("heightLimit", false);
        this.getView().updateControlMetadata("ENTRYENTITY", map);
        this.getView().updateView("ENTRYENTITY");

    }

    /**
     * Returns the referenced object's primary key, or 0L when the reference is empty, so no
     * reference slot in a row array is ever null.
     */
    private Object getDynamicObjId(DynamicObject bill, String prop) {
        DynamicObject value = bill.getDynamicObject(prop);
        return EmptyUtil.isNoEmpty(value) ? value.getPkValue() : 0L;
    }

    /**
     * The lookup is cancelled when org is empty. Otherwise it lists funders whose orgentry has no
     * org, plus funders whose orgentry names the selected org.
     */
    private void funderF7(BeforeF7SelectEvent evt) {
        DynamicObject orgObj = (DynamicObject) this.getModel().getValue("org");
        if (EmptyUtil.isEmpty(orgObj)) {
            evt.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("请先维护核心公司。", "FinDebtsBillInfoEdit_0", "tmc-scf-formplugin"));
            return;
        }
        QFilter filter = new QFilter("id", "!=", 0);
        filter.and("orgentry.org", "=", null);
        filter.or("orgentry.org", "=", orgObj.getPkValue());
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        showParameter.getListFilterParameter().getQFilters().add(filter);
    }

    private void funderbankF7(BeforeF7SelectEvent evt) {
        List<Long> ids = new ArrayList<>(10);
        // Reloads the chosen funder by id to read its full bankentry. Without a funder the list is
        // not opened.
        Long id = (Long) this.getModel().getValue("funder_id");
        if (EmptyUtil.isEmpty(id)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先维护资金方。", "FinDebtsBillInfoEdit_8", "tmc-scf-formplugin"));
            evt.setCancel(true);
            return;
        }
        DynamicObject funder = BusinessDataServiceHelper.loadSingle(id, "scf_funder");
        DynamicObjectCollection colls = funder.getDynamicObjectCollection("bankentry");
        // Collects the bank id of every bankentry row on the funder.
        for (DynamicObject coll : colls) {
            ids.add(coll.getLong("bank.id"));
        }

        // A funder with no bank rows adds no filter, so the lookup then lists every bank.
        if (!CollectionUtils.isEmpty(ids)) {
            QFilter filter = new QFilter("id", "in", ids);
            ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            showParameter.getListFilterParameter().getQFilters().add(filter);
        }
    }

    /**
     * 信息维护保存
     */
    private void infoSave() {
        // A failing check on any row blocks the save of all rows. The messages for every failing
        // row are shown together.
        String msg = checkMsg();
        if (EmptyUtil.isNoEmpty(msg)) {
            this.getView().showTipNotification(msg);
            return;
        }
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("ENTRYENTITY");
        // The ids come from the hidden id column set by batchCreateEntry, so they are exactly the
        // bills loaded for this form.
        Object[] billIds = entrys.stream().map(o -> o.get("id")).toArray();
        DynamicObject[] bills = TmcDataServiceHelper.load(billIds, EntityMetadataCache.getDataEntityType("scf_findebtsbill"));
        // 更新单据信息
        updateBill(bills, entrys);
        // Only a successful result is announced here.
        OperationResult result = TmcOperateServiceHelper.execOperate("save", "scf_findebtsbill", bills, OperateOption.create());
        if (result.isSuccess()) {
            this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "FinDebtsBillInfoEdit_1", "tmc-scf-formplugin"));
        }
    }

    /**
     * 信息维护校验
     */
    private String checkMsg() {
        // The result is an empty string when every row passes, and infoSave treats that as
        // permission to save.
        int entryRowCount = this.getModel().getEntryRowCount("ENTRYENTITY");
        if (entryRowCount == 0) {
            return ResManager.loadKDString("暂无数据。", "FinDebtsBillInfoEdit_2", "tmc-scf-formplugin");
        }
        StringBuilder checkMsg = new StringBuilder();
        for (int i = 0; i < entryRowCount; i++) {
            StringBuilder checkEntry = new StringBuilder();
            DynamicObject rowEntity = this.getModel().getEntryRowEntity("ENTRYENTITY", i);
            String scftype = rowEntity.getString("scftype");
            Long org = (Long) rowEntity.get("org.id");
            Long payacct = (Long) rowEntity.get("payacct.id");
            Date startdate = rowEntity.getDate("startdate");
            Date enddate = rowEntity.getDate("enddate");
            if (EmptyUtil.isEmpty(scftype)) {
                checkEntry.append(ResManager.loadKDString("供应链融类型不能为空", "FinDebtsBillInfoEdit_3",
                        "tmc-scf-formplugin")).append(",");
            }
            if (EmptyUtil.isEmpty(org)) {
                checkEntry.append(ResManager.loadKDString("核心公司不能为空",  "FinDebtsBillInfoEdit_4",
                        "tmc-scf-formplugin")).append(",");
            }
            if (EmptyUtil.isEmpty(payacct)) {
                checkEntry.append(ResManager.loadKDString("核心公司付款账户不能为空",  "FinDebtsBillInfoEdit_5",
                        "tmc-scf-formplugin")).append(",");
            }
            // A missing date fails here, and so do equal dates, even though beforeFieldPostBack
            // lets them through.
            if (startdate == null || enddate == null || startdate.getTime() >= enddate.getTime()) {
                checkEntry.append(ResManager.loadKDString("到期日必须大于开始日", "FinDebtsBillInfoEdit_6",
                        "tmc-scf-formplugin")).append(",");
            }
            // A failing row adds one line: the 1-based row number followed by its messages, joined
            // by commas, with the trailing comma cut. Example: row 2 missing org and payacct gives
            // "第2行核心公司不能为空,核心公司付款账户不能为空".
            if (EmptyUtil.isNoEmpty(checkEntry.toString())) {
                checkMsg.append(ResManager.loadKDString("第%s行", "FinDebtsBillInfoEdit_7", "tmc-scf-formplugin", i + 1))
                        .append(checkEntry.substring(0, checkEntry.length() - 1)).append("\n");
            }
        }
        return checkMsg.toString();
    }

    private void updateBill(DynamicObject[] bills, DynamicObjectCollection entrys) {
        // Indexes the loaded bills by id. Every grid row id must be among them, or bill below is
        // null.
        HashMap<Long, DynamicObject> billMap = Arrays.stream(bills).collect(HashMap::new, (k, v) -> k.put(v.getLong("id"), v), HashMap::putAll);
        for (DynamicObject entry : entrys) {
            DynamicObject bill = billMap.get(entry.getLong("id"));
            bill.set("scftype", entry.getDynamicObject("scftype"));
            bill.set("org", entry.getDynamicObject("org"));
            bill.set("company", entry.getDynamicObject("company"));
            bill.set("payacct", entry.getDynamicObject("payacct"));
            bill.set("startdate", entry.getDate("startdate"));
            bill.set("enddate", entry.getDate("enddate"));
            bill.set("funder", entry.getDynamicObject("funder"));
            bill.set("funderbank", entry.getDynamicObject("funderbank"));
            bill.set("provider", entry.getDynamicObject("provider"));
            bill.set("recer", entry.getString("recer"));
            bill.set("protocolno", entry.getString("protocolno"));
            bill.set("creditlimit", entry.getDynamicObject("creditlimit"));
            bill.set("orgcreditlimit", entry.getDynamicObject("orgcreditlimit"));
            bill.set("tradechannel", entry.getString("tradechannel"));
            bill.set("urgent", entry.getBoolean("urgent"));
            bill.set("loandate", entry.getDate("loandate"));
            // term is recomputed from the row's own start and end dates, so it always matches the
            // dates being saved.
            String term = DateUtils.getDiff_ymd(entry.getDate("startdate"), entry.getDate("enddate"));
            bill.set("term", term);
        }
    }

    /**
     * 付款账户条件过滤
     */
    private void payacctF7(BeforeF7SelectEvent evt) {
        // The lookup is cancelled when org is empty. Otherwise it uses the bank-account filter
        // built for that org and adds a condition for accounts in normal status.
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        if (EmptyUtil.isEmpty(org)) {
            evt.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("请先维护申请公司。",
                    "FinDebtsBillEdit_2", "tmc-scf-formplugin"));
            return;
        }
        long orgId = org == null ? 0 : Long.parseLong(org.getPkValue().toString());
        QFilter qf = TmcAccountHelper.getAccountBankFilterByOrg(orgId);
        qf = qf.and("acctstatus", "=", BankAcctStatusEnum.NORMAL.getValue());
        ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
        sp.getListFilterParameter().getQFilters().add(qf);
    }

}

/*
 * Edits several debts apply bills at once, one entry row per bill, and writes the edited rows back
 * to those bills. afterBindData reads the "ids" custom parameter that DebtsApplyBillList passes
 * in, loads those bills with SELECT_FIELDS and fills the entry grid through batchCreateEntry.
 * While the user edits, the F7 hooks filter the funder, bank and pay-account lists, and
 * propertyChanged fills the bank and provider from the chosen funder. After the form's save
 * operation, infoSave validates every row, copies the rows onto freshly loaded bills, recomputes
 * term and fintype, and runs the bills' own save operation.
 */
package kd.tmc.scf.formplugin.apply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import kd.tmc.scf.common.enums.FinTypeEnum;

public class DebtsApplyBillInfoEdit extends AbstractTmcBillEdit implements BeforeF7SelectListener {
	
	private static final String SAVE = "save";
	/**
	 * Selects the bill id plus every column batchCreateEntry copies into the grid, so a field
	 * added to the grid must also be added here.
	 */
	private static final String SELECT_FIELDS = "id,billno,scftype,org,company,fintype,applypayacct,startdate,enddate,funder,funderbank,provider,recer,protocolno";
	
	@Override
	public void registerListener(EventObject e) {
		// Registers this plugin for the three F7 fields; beforeF7Select then sends each event to
		// its filter method by property name.
		super.registerListener(e);
		BasedataEdit funder = this.getControl("funder");
		funder.addBeforeF7SelectListener(this);
		BasedataEdit funderbank = this.getControl("funderbank");
		funderbank.addBeforeF7SelectListener(this);
		BasedataEdit applypayacct = this.getControl("applypayacct");
		applypayacct.addBeforeF7SelectListener(this);
	}

	@Override
	public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
		Control source = (Control)e.getSource();
		String key = source.getKey();
		Object value = e.getValue();
		switch(key) {
		case "enddate":
			if(value == null) return;
			Date startDate = (Date)this.getModel().getValue("startdate");
			if(startDate == null) return;
			// The posted value is a string, so it is parsed with the date control's own format
			// before it is compared.
			String fmtStr = ((DateEdit)this.getControl("enddate")).getFormatString();
			Date endDate = DateUtils.stringToDate(value.toString(), fmtStr);
			// Only a start date strictly after the end date cancels the post, so equal dates get
			// through here; checkMsg rejects them later, at save.
			if(startDate.after(endDate)) {
				e.setCancel(true);
				this.getView().showTipNotification(ResManager.loadKDString("到期日不能小于开始日",
    					"DebtsApplyBillEdit_1", "tmc-scf-formplugin", new Object[0]));
				this.getView().updateView("entryentity");
			}
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String prop = evt.getProperty().getName();
		switch(prop) {
		case "funder":
			funderF7(evt);
			break;
		case "funderbank":
			funderbankF7(evt);
			break;
		case "applypayacct":
			applypayacctF7(evt);
			break;
		}

	}
	
	@Override
    public void propertyChanged(PropertyChangedArgs e) {
		String propName = e.getProperty().getName();
		switch(propName){
		case "funder":
			// The funder is an entry field, so the org and funder are read from the grid's current
			// row, and later values are written back to that same row.
			int entryIdx = this.getModel().getEntryCurrentRowIndex("entryentity");
			DynamicObject funder = (DynamicObject)this.getModel().getValue("funder", entryIdx);
			DynamicObject org = (DynamicObject)this.getModel().getValue("org", entryIdx);
			if(EmptyUtil.isEmpty(org)) {
				this.getView().showTipNotification(ResManager.loadKDString("请先维护核心公司。",
						"DebtsApplyBillInfoEdit_7", "tmc-scf-formplugin", new Object[0]));
				return;
			}
			if(EmptyUtil.isEmpty(funder)) {
				this.getView().showTipNotification(ResManager.loadKDString("请先维护资金方。",
						"DebtsApplyBillInfoEdit_8", "tmc-scf-formplugin", new Object[0]));
				return;
			}
			DynamicObjectCollection coll = funder.getDynamicObjectCollection("bankentry");
			DynamicObject provider = funder.getDynamicObject("scfprovider");
			// The bank is filled in only when the funder has exactly one bank entry. With none or
			// several, it is cleared and the user picks one through the F7 list.
			if(!EmptyUtil.isEmpty(coll) && coll.size() == 1) {
				this.getModel().setValue("funderbank",
						coll.get(0).getLong("bank.id"), entryIdx);
			} else {
				this.getModel().setValue("funderbank", null, entryIdx);
			}
			// When the funder has no provider, the row's provider is left as it was rather than
			// cleared.
			if(EmptyUtil.isNoEmpty(provider)) {
				this.getModel().setValue("provider", provider.getPkValue(), entryIdx);
			}
			break;
		}
	}
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		// The list is set by DebtsApplyBillList's updateinfo handling; when the form is opened
		// without it, the grid stays empty.
		List<Long> ids = (List<Long>) customParams.get("ids");
		if(EmptyUtil.isNoEmpty(ids)) {
			DynamicObject[] applyBills = TmcDataServiceHelper.load("scf_debtsapplybill", SELECT_FIELDS, new QFilter[] {new QFilter("id", "in", ids)});
			batchCreateEntry(applyBills);
		}
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String operateKey = args.getOperateKey();
		if(SAVE.equals(operateKey)) {
			infoSave();
		}
	}
	
	private void batchCreateEntry(DynamicObject[] applyBills) {
		if(EmptyUtil.isEmpty(applyBills)) {
			return;
		}
		AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
		// beginInit and endInit wrap the batch row creation, so all rows are built as one
		// initialisation step.
		model.beginInit();
		TableValueSetter vs = new TableValueSetter();
		// The order of addField calls must match the order of values in each rowData array,
		// because TableValueSetter matches them by position.
		vs.addField("id");
		vs.addField("billno");
		vs.addField("scftype");
		vs.addField("org");
		vs.addField("company");
		vs.addField("fintype");
		vs.addField("applypayacct");
		vs.addField("startdate");
		vs.addField("enddate");
		vs.addField("funder");
		vs.addField("funderbank");
		vs.addField("provider");
		vs.addField("recer");
		vs.addField("protocolno");
		for(DynamicObject applyBill : applyBills) {
			// Reference fields are passed as primary keys; for example, a bill with no funder bank
			// puts 0L into that column.
			Object[] rowData = new Object[] {applyBill.getLong("id"), applyBill.getString("billno"),
					getDynamicObjId(applyBill, "scftype"),
					getDynamicObjId(applyBill, "org"),
					getDynamicObjId(applyBill, "company"),
					applyBill.getString("fintype"),
					getDynamicObjId(applyBill, "applypayacct"),
					applyBill.getDate("startdate"),
					applyBill.getDate("enddate"),
					getDynamicObjId(applyBill, "funder"),
					getDynamicObjId(applyBill, "funderbank"),
					getDynamicObjId(applyBill, "provider"),
					applyBill.getString("recer"),
					applyBill.getString("protocolno")
			};
			vs.addRow(rowData);
		}
		model.batchCreateNewEntryRow("entryentity", vs);
		model.endInit();
		Map<String, Object> map =new HashMap<>(1);
        // Turns off the entry's height limit so that all the created rows can be shown, then
        // redraws the grid.
        map.put("heightLimit", false);
        this.getView().updateControlMetadata("entryentity", map);
        this.getView().updateView("entryentity");
	}
	
	/**
	 * Returns the referenced object's primary key, or 0L when the reference is empty, so that each
	 * row array always gets a value in every column.
	 */
	private Object getDynamicObjId(DynamicObject bill, String prop) {
		DynamicObject value = bill.getDynamicObject(prop);
		return EmptyUtil.isNoEmpty(value) ? value.getPkValue() : 0L;
	}
	
	private void funderF7(BeforeF7SelectEvent evt) {
		DynamicObject org = (DynamicObject)this.getModel().getValue("org");
		if(EmptyUtil.isEmpty(org)) {
			evt.setCancel(true);
			this.getView().showTipNotification(ResManager.loadKDString("请先维护核心公司。", 
				"DebtsApplyBillInfoEdit_7", "tmc-scf-formplugin", new Object[0]));
			return;
		}
		// The id condition only starts the filter; the list keeps funders whose org entry is empty
		// or equals the header's org.
		QFilter filter = new QFilter("id", "!=", 0);
		filter.and("orgentry.org", "=", null);
		filter.or("orgentry.org", "=", org.getPkValue());
		ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
		showParameter.getListFilterParameter().getQFilters().add(filter);
	}
	
	private void funderbankF7(BeforeF7SelectEvent evt) {
		// Limits the bank list to banks in the selected funder's bankentry. If the funder has no
		// bank entries, no filter is added. Without a funder the list is not opened.
		List<Long> ids = new ArrayList<>(10);
		Long id = (Long)this.getModel().getValue("funder_id");
		if(EmptyUtil.isEmpty(id)) {
			this.getView().showTipNotification(ResManager.loadKDString("请先维护资金方。",
					"DebtsApplyBillInfoEdit_8", "tmc-scf-formplugin", new Object[0]));
			evt.setCancel(true);
			return;
		}
		// The full funder record is loaded because the bank ids come from its bankentry
		// collection.
		DynamicObject funder = BusinessDataServiceHelper.loadSingle(id, "scf_funder");
		DynamicObjectCollection colls = funder.getDynamicObjectCollection("bankentry");
		for(DynamicObject coll : colls) {
			ids.add(coll.getLong("bank.id"));
		}
		if(!CollectionUtils.isEmpty(ids)) {
			QFilter filter = new QFilter("id", "in", ids);
			
			ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
			showParameter.getListFilterParameter().getQFilters().add(filter);
		}
	}
	
	private void infoSave() {
		// Validation runs before anything is loaded, and any message stops the write-back
		// entirely, so no bill is saved unless every row is valid.
		String msg = checkMsg();
		if(EmptyUtil.isNoEmpty(msg)) {
			this.getView().showTipNotification(msg);
			return;
		}
		DynamicObjectCollection entrys = this.getModel().getEntryEntity("entryentity");
		// Each entry row keeps the id of the bill it came from; these ids select the bills to
		// reload.
		Object[] billIds = entrys.stream().map(o -> o.get("id")).toArray();
		DynamicObject[] applyBills = TmcDataServiceHelper.load(billIds, EntityMetadataCache.getDataEntityType("scf_debtsapplybill"));
		updateBill(applyBills, entrys);
		// The bills are saved through their own save operation; only success is reported here, and
		// no message is shown from this method when the result is not a success.
		OperationResult result = TmcOperateServiceHelper.execOperate("save", 
				"scf_debtsapplybill", applyBills, OperateOption.create());
		if(result.isSuccess()) {
			this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", 
					"DebtsApplyBillInfoEdit_0", "tmc-scf-formplugin", new Object[0]));
		}
	}
	
	private String checkMsg() {
		int entryRowCount = this.getModel().getEntryRowCount("entryentity");
		// An empty grid gives a single message and skips the per-row checks.
		if(entryRowCount == 0) {
			return ResManager.loadKDString("暂无数据。", "DebtsApplyBillInfoEdit_1", 
					"tmc-scf-formplugin", new Object[0]);
		}
		StringBuilder checkMsg = new StringBuilder();
		for(int i = 0; i < entryRowCount; i++) {
			// Each failing check appends its message and a comma, and the last comma is cut before
			// the row is added.
			StringBuilder checkEntry = new StringBuilder();
			DynamicObject rowEntity = this.getModel().getEntryRowEntity("entryentity", i);
			String scfType = rowEntity.getString("scftype");
			Long org = (Long)rowEntity.get("org.id");
			Long applyPayAcct = (Long)rowEntity.get("applypayacct.id");
			Date startDate = rowEntity.getDate("startdate");
			Date endDate = rowEntity.getDate("enddate");
			if(EmptyUtil.isEmpty(scfType)) {
				checkEntry.append(ResManager.loadKDString("供应链融资类型不能为空", "DebtsApplyBillInfoEdit_4", 
						"tmc-scf-formplugin", new Object[0])).append(",");
			}
			if(EmptyUtil.isEmpty(org)) {
				checkEntry.append(ResManager.loadKDString("核心公司不能为空", "DebtsApplyBillInfoEdit_5", 
						"tmc-scf-formplugin", new Object[0])).append(",");
			}
			if(EmptyUtil.isEmpty(applyPayAcct)) {
				checkEntry.append(ResManager.loadKDString("申请公司付款账户不能为空", "DebtsApplyBillInfoEdit_6", 
						"tmc-scf-formplugin", new Object[0])).append(",");
			}
			// Both dates must be set and the end date strictly later, so equal dates fail.
			if(startDate == null || endDate == null || startDate.getTime() >= endDate.getTime()) {
				checkEntry.append(ResManager.loadKDString("到期日必须大于开始日", "DebtsApplyBillInfoEdit_2", 
						"tmc-scf-formplugin", new Object[0])).append(",");
			}
			if(EmptyUtil.isNoEmpty(checkEntry.toString())) {
				// The row label is 1-based; for example, a second row missing both org and pay
				// account gives the row-2 label, the two messages joined by one comma, and a
				// newline. An empty result means every row passed.
				checkMsg.append(ResManager.loadKDString("第%s行", "DebtsApplyBillInfoEdit_3", 
						"tmc-scf-formplugin", new Object[] {i+1}))
				.append(checkEntry.substring(0, checkEntry.length() - 1)).append("\n");
			}
		}
		return checkMsg.toString();
	}
	
	private void updateBill(DynamicObject[] applyBills, DynamicObjectCollection entrys ) {
		// Bills are keyed by id so that each entry row finds the bill it was loaded from.
		HashMap<Long, DynamicObject> billMap = Arrays.stream(applyBills)
				.collect(HashMap::new, (k, v) -> k.put(v.getLong("id"), v), HashMap::putAll);
		for(DynamicObject entry : entrys) {
			DynamicObject bill = billMap.get(entry.getLong("id"));
			bill.set("scftype", entry.getDynamicObject("scftype"));
			bill.set("org", entry.getDynamicObject("org"));
			bill.set("company", entry.getDynamicObject("company"));
			bill.set("fintype", entry.getString("fintype"));
			bill.set("applypayacct", entry.getDynamicObject("applypayacct"));
			bill.set("startdate", entry.getDate("startdate"));
			bill.set("enddate", entry.getDate("enddate"));
			bill.set("funder", entry.getDynamicObject("funder"));
			bill.set("funderbank", entry.getDynamicObject("funderbank"));
			bill.set("provider", entry.getDynamicObject("provider"));
			bill.set("recer", entry.getString("recer"));
			bill.set("protocolno", entry.getString("protocolno"));
			// Term is worked out from the two dates; checkMsg has already ensured that both are
			// set and in order.
			String term = DateUtils.getDiff_ymd(entry.getDate("startdate"), entry.getDate("enddate"));
			bill.set("term", term);
			// Overwrites the fintype copied above: ZIKAI when org and company are the same,
			// otherwise WEIKAI, an empty company included.
			long orgid = (Long) bill.getDynamicObject("org").getPkValue();
	        DynamicObject company = bill.getDynamicObject("company");
	        if (company != null && orgid == (Long) company.getPkValue()) {
	            bill.set("fintype", FinTypeEnum.ZIKAI.getValue());
	        }else {
	        	bill.set("fintype", FinTypeEnum.WEIKAI.getValue());
	        }
		}
	}
	
	private void applypayacctF7(BeforeF7SelectEvent evt) {
		
		DynamicObject company = (DynamicObject)this.getModel().getValue("company");
    	//申请付款单位
        if (EmptyUtil.isEmpty(company)){
            evt.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("请先维护申请公司。",
            		"DebtsApplyBillEdit_2", "tmc-scf-formplugin", new Object[0]));
            return;
        }
        long orgId = company == null ? 0 : Long.parseLong(company.getPkValue().toString());
        // Limits the pay-account list to bank accounts of the applying company whose status is
        // normal.
        QFilter qf = TmcAccountHelper.getAccountBankFilterByOrg(orgId).and("acctstatus", "=", BankAcctStatusEnum.NORMAL.getValue());
        ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
        sp.getListFilterParameter().getQFilters().add(qf);
	}

}

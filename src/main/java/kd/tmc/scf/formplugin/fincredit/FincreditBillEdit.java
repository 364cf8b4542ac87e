/*
 * Drives the financing credit bill edit form: it narrows the F7 lookup lists for funder, funder
 * bank and receipt, keeps dependent fields in step when the user edits the bill, and checks term
 * and end date before their values post back. registerListener must attach this plugin to the
 * three base-data controls, or beforeF7Select is never called. A funder change first clears funder
 * bank and provider and then refills them from the new funder, so values from the old funder never
 * remain. After data is bound, the currency defaults to the org's base currency.
 */
package kd.tmc.scf.formplugin.fincredit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;
import kd.tmc.scf.common.helper.TermChgHeper;

public class FincreditBillEdit extends AbstractTmcBillEdit implements BeforeF7SelectListener  {
	
	private static final String sep = ".";
	
	/**
	 * Registers this plugin as the before-F7 listener of funder, funderbank and receipt, which
	 * routes their lookups through beforeF7Select.
	 */
	public void registerListener(EventObject e)
	{
		super.registerListener(e);
		
		BasedataEdit funderF7 = this.getControl("funder");
		funderF7.addBeforeF7SelectListener(this);
		
		BasedataEdit funderBankF7 = this.getControl("funderbank");
		funderBankF7.addBeforeF7SelectListener(this);
		
		BasedataEdit receiptF7 = this.getControl("receipt");
		receiptF7.addBeforeF7SelectListener(this);
	}
	
	/**
	 * Runs once the model is bound, so the org and currency values read by setDefCCY are already
	 * loaded.
	 */
	public void afterBindData(EventObject e)
	{
		super.afterBindData(e);
		
		setDefCCY();
	}

	public void propertyChanged(PropertyChangedArgs args) {
		super.propertyChanged(args);
		
		String propName = args.getProperty().getName();
		
		switch( propName ){
		
		// Term and both dates are handled by TermChgHeper, which is given the model and view to
		// update the related fields.
		case "term": 
			TermChgHeper.termChgEvt(this.getModel(),this.getView());
		break;
		case "startdate": 
			TermChgHeper.startDateChgEvt(this.getModel(), this.getView());
		break;
		case "enddate":
			TermChgHeper.endDateChgEvt(this.getModel(), this.getView());
		break;
		case "applyacct":
			applyacctChgEvt();
		break;
		case "funder":
			// Clearing comes first, so that if the new funder is empty, funderChgEvt returns and
			// leaves bank and provider blank.
			clearFunder();
			funderChgEvt();
		break;
		case "amount":
			// A credit limit picked for the old amount no longer matches, so it is cleared and
			// must be chosen again.
			getModel().setValue("creditlimit", null);
		break;
		}
	}
	
	public void beforeF7Select(BeforeF7SelectEvent bfe) {
		
		String key = bfe.getProperty().getName();
		
		switch( key ){
		
		case "funder": funderF7Evt(bfe);
		break;
		case "funderbank": funderBankF7Evt(bfe);
		break;
		case "receipt": 
			// The receipt lookup filters by the settlement type of the financing type, so without
			// one it is cancelled with a tip.
			DynamicObject scftype	= (DynamicObject) this.getModel().getValue("scftype");
			if( EmptyUtil.isEmpty(scftype) ){
				bfe.setCancel(true);
				this.getView().showTipNotification(ResManager.loadKDString("请先维护供应链融资类型。", "FincreditBillEdit_3", "tmc-scf-formplugin", new Object[0]));
				return;
			} 
			receiptF7Evt(bfe);
		break;
		}
	}
	
	public void beforeFieldPostBack(BeforeFieldPostBackEvent e){
		
		Control source = (Control) e.getSource();
		String key = source.getKey();
		Object value = e.getValue();
		
		switch( key ){
		case "term": 
			// A null value is checked as an empty string; if it is rejected, the postback is
			// cancelled and updateView redraws the field from the model, so the bad text
			// disappears.
			if( !TermHelper.isRightFormat(this.getModel(), this.getView(), value == null ? "" : value.toString()) ){
				e.setCancel(true);
				this.getView().updateView(key);
			}
		break;
		case "enddate": 
			// The check is skipped when either date is missing; it needs both dates to compare.
			if( value == null ){ return; }
			
			Date startDate = (Date) this.getModel().getValue("startdate");
			if( startDate == null ){ return; }
			
			// The posted value is text, so it is parsed with the date control's own display
			// format.
			String fmtStr = ((DateEdit)this.getControl("enddate")).getFormatString();
			Date endDate = DateUtils.stringToDate(value.toString(), fmtStr);
			
			// after() is strict, so an end date equal to the start date passes and only an earlier
			// one is refused.
			if( startDate.after(endDate) ){
				e.setCancel(true);
				this.getView().showTipNotification(ResManager.loadKDString("结束日期不能小于开始日期", "FincreditBillEdit_2", "tmc-scf-formplugin", new Object[0]));
				this.getView().updateView(key);
				break; 
			}
		break;
		}
	}
	
	// 放款账号
	private void applyacctChgEvt(){
		
		// Clearing the account also clears the bank; otherwise the bank is copied from the
		// account's bank reference.
		DynamicObject applyacct = (DynamicObject)this.getModel().getValue("applyacct");
		if( applyacct == null ){ 
			this.getModel().setValue("applybank", null); 
			return;
		}
		
		this.getModel().setValue("applybank", applyacct.get("bank"));
	}
	// 清空融资银行、融资功能单元
	private void clearFunder(){
		getModel().setValue("funderbank", null);
		getModel().setValue("provider", null);
	}
	// 融资机构变更事件
	private void funderChgEvt(){
		
		DynamicObject funder = (DynamicObject) this.getModel().getValue("funder");
		if( funder == null ){ return; }
	
		// The bank is filled automatically only when the funder lists exactly one bank; with none
		// or several it stays empty for the user to pick.
		if( funder.getDynamicObjectCollection("bankentry").size() == 1 )
			this.getModel().setValue("funderbank",funder.getDynamicObjectCollection("bankentry").get(0).getLong("bank.id"));
		
		this.getModel().setValue("provider", funder.get("scfprovider"));
	}
	
	private void funderF7Evt( BeforeF7SelectEvent evt ){
		
		DynamicObject org = (DynamicObject) getModel().getValue("org");
		if( EmptyUtil.isNoEmpty(org) ){
			
			ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
			
            // The list shows funders whose org entry has no org, plus funders whose org entry
            // holds the applying org; without an org the lookup is cancelled.
            QFilter qf = new QFilter("orgentry.org", "is null", "");
            qf.or(new QFilter("orgentry.org.id", "=", org.getPkValue()));
            sp.getListFilterParameter().setQFilters(Arrays.asList(qf.recombine()));
		}
		else{ 
			evt.setCancel(true);
			this.getView().showTipNotification(ResManager.loadKDString("请先维护申请公司。", "FincreditBillEdit_0", "tmc-scf-formplugin", new Object[0]));
		}
		
	}
	
	private void funderBankF7Evt( BeforeF7SelectEvent evt ){
		DynamicObject funder = (DynamicObject) getModel().getValue("funder");
		if( funder == null ){ return; }
		
		ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
		// With one or more bank entries, only those banks are offered, and empty bank references
		// are skipped; with no entries, any enabled bank can be picked.
		if(funder.getDynamicObjectCollection("bankentry").size() >= 1) {
			List<Object> ids = new ArrayList<>();
			funder.getDynamicObjectCollection("bankentry").stream().forEach(dyo -> {
				if(EmptyUtil.isNoEmpty(dyo.getDynamicObject("bank"))) {
					ids.add(dyo.getDynamicObject("bank").getPkValue());
				}
			});
			QFilter qFilter = new QFilter("id", "in", ids);
			showParameter.getListFilterParameter().setQFilters(Arrays.asList(qFilter.recombine()));
		} else if(funder.getDynamicObjectCollection("bankentry").size() == 0) {
			QFilter qFilter = new QFilter("enable", "=", BaseEnableEnum.ENABLE.getValue());
			showParameter.getListFilterParameter().setQFilters(Arrays.asList(qFilter.recombine()));
		}
	}
	
	// 收款信息F7事件
	private void receiptF7Evt(BeforeF7SelectEvent evt){
		// Receipts already referenced by any financing credit bill are excluded, so one receipt
		// links to at most one bill; the rest must also have status C and match the financing
		// type's settlement type.
		DynamicObjectCollection recs = QueryServiceHelper.query("scf_fincreditbill", "receipt", new QFilter[] { new QFilter("receipt", "is not null", "") });
		
		DynamicObject scftype = (DynamicObject) this.getModel().getValue("scftype");
		Set<Long> rids = new HashSet<>();
		recs.stream().forEach(rec-> rids.add(rec.getLong("receipt")));
		
		ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
		QFilter qFilter = new QFilter("id", "not in", rids);
		qFilter.and("status", "=", "C");
		qFilter.and("settletype", "=", scftype.getDynamicObject("settletype").getPkValue());
		showParameter.getListFilterParameter().setQFilters(Arrays.asList(qFilter.recombine()));
	}
	
	// 设置默认币种
	private void setDefCCY(){
		
		DynamicObject org = (DynamicObject) this.getModel().getValue("org");
		if( org == null ){ return; }
		
		// The cast assumes the org primary key is a Long.
		Long orgId = (Long) org.getPkValue();
		DynamicObject currency = TmcBusinessBaseHelper.getCasBaseCurrency(orgId);
		// The currency is filled only when the field is empty, so a currency already on the bill
		// is kept.
		if( currency != null && EmptyUtil.isEmpty(this.getModel().getValue("currency")) ){
			this.getModel().setValue("currency", currency);
		}
	}
}

/*
 * Keeps the payee fields of a supply chain bill consistent and lets the user pick the payee's bank
 * account. The fields form a chain: recertype, recerf7, recer, receracct, recerbank, recerbebank.
 * A change to one field clears the fields after it without firing further change events. Clicking
 * the account field calls dealAndShowBankInfo, which picks a bank-account list from the payee's
 * entity type and internal organisation. The selected row comes back through closedCallBack under
 * a fixed action id, and oppAcctBankCloseCallBack writes the account, bank and bank code. The
 * payee type also decides whether the reference field or the free-text field is required.
 */
package kd.tmc.scf.formplugin.common;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.OppUnitTypeEnum;
import kd.tmc.fbp.common.helper.ListConstructorHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 供应链单据收款单位账号处理插件
 */
public class ScfOpponAcctDealPlugin extends AbstractBillPlugIn {

	/**
	 * Action id that links the list opened in dealAndShowBankInfo to the branch in closedCallBack
	 * that handles the result.
	 */
	private static final String OPPACCTBANK_CLOSECALLBACK = "oppacctbank_closeCallBack";
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Clicks on the account text field are routed to click(), which opens the account picker.
		TextEdit oppAcctbank = this.getControl("receracct");
		oppAcctbank.addClickListener(this);
	}
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control c = (Control) evt.getSource();
		// The key is lowercased before the switch, so the match against "receracct" ignores case.
		String key = c.getKey().toLowerCase();
		
		switch (key) {
		case "receracct":
			dealAndShowBankInfo();
			break;
		default:
			break;
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// 动态控制收款单位
		setRecerMustInput((String) this.getModel().getValue("recertype"));
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String propName = e.getProperty().getName();// 字段名
		// Only the first entry of the change set is used.
		Object newValue = e.getChangeSet()[0].getNewValue();
		
		switch (propName) {
		case "recertype":
			// A payee type change clears every payee field. Text fields are set to a single space
			// and references to null, without firing change events, so the cases below are not
			// triggered again.
			TmcViewInputHelper.setValWithoutPropChgEvt(getView(),this.getModel(),"recerf7",null);
			TmcViewInputHelper.setValWithoutPropChgEvt(getView(),this.getModel(),"recer"," ");
			TmcViewInputHelper.setValWithoutPropChgEvt(getView(),this.getModel(),"receracct"," ");
			TmcViewInputHelper.setValWithoutPropChgEvt(getView(),this.getModel(),"recerbank",null);
			TmcViewInputHelper.setValWithoutPropChgEvt(getView(),this.getModel(),"recerbebank",null);
			
			// 收款单位类型变化时，动态控制收款单位必输状态
			setRecerMustInput((String)newValue);
			break;
		case "recerf7":
			if (EmptyUtil.isNoEmpty(newValue)) {
				DynamicObject recerObject = (DynamicObject)newValue;
				this.getModel().setValue("recer", recerObject.getString("name")); // 同时更新收款自定义输入项
			}
			TmcViewInputHelper.setValWithoutPropChgEvt(getView(),this.getModel(),"receracct"," ");
			TmcViewInputHelper.setValWithoutPropChgEvt(getView(),this.getModel(),"recerbank",null);
			TmcViewInputHelper.setValWithoutPropChgEvt(getView(),this.getModel(),"recerbebank",null);
			break;
		case "recer":
			//修改自定义输入项时，清空收款银行、收款银行行号、收款账号
			TmcViewInputHelper.setValWithoutPropChgEvt(getView(),this.getModel(),"receracct"," ");
			TmcViewInputHelper.setValWithoutPropChgEvt(getView(),this.getModel(),"recerbank",null);
			TmcViewInputHelper.setValWithoutPropChgEvt(getView(),this.getModel(),"recerbebank",null);
			break;
			
		case "receracct":
			TmcViewInputHelper.setValWithoutPropChgEvt(getView(), this.getModel(),"recerbank",null);
			TmcViewInputHelper.setValWithoutPropChgEvt(getView(), this.getModel(),"recerbebank",null);
			break;
			
		case "recerbank":
			TmcViewInputHelper.setValWithoutPropChgEvt(getView(),this.getModel(),"recerbebank",null);
			// A chosen bank fills recerbebank from its bebank reference. Without a bank, or with a
			// bank that has no bebank, recerbebank stays cleared.
			if (EmptyUtil.isNoEmpty(newValue)) {
				DynamicObject bebank = ((DynamicObject) newValue).getDynamicObject("bebank");
				if (EmptyUtil.isNoEmpty(bebank)) {
					TmcViewInputHelper.setValWithoutPropChgEvt(getView(),this.getModel(),"recerbebank",bebank.getPkValue());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 动态控制收款单位必输状态
	 * 
	 * @param recerType 收款单位类型
	 */
	private void setRecerMustInput(String recerType) {
		// For type OTHER the free-text recer is required and recerf7 is not. Every other type
		// requires recerf7 instead.
		boolean isOther = OppUnitTypeEnum.OTHER.getValue().equals(recerType);
		TmcViewInputHelper.registerMustInput(getView(),!isOther,"recerf7");
		TmcViewInputHelper.registerMustInput(getView(),isOther,"recer");
	}
	
	/**
	 * 处理并显示银行账户信息
	 */
	private void dealAndShowBankInfo() {
		String recerType = (String)this.getModel().getValue("recertype");// 收款单位类型
		// These payee types get no account picker.
		if (OppUnitTypeEnum.FINORGINFO.getValue().equals(recerType)
				|| OppUnitTypeEnum.OTHER.getValue().equals(recerType)
				|| OppUnitTypeEnum.BOSUSER.getValue().equals(recerType)) {
			return;
		}
		DynamicObject recerInfo = (DynamicObject)this.getModel().getValue("recerf7");
		if (EmptyUtil.isEmpty(recerInfo)) {
			return;
		}
		String recerEntityType = recerInfo.getDataEntityType().getName();
		Object oppUnitId = recerInfo.getPkValue();
		Object innerOrgId = null;
		// A supplier or customer linked to an internal organisation uses that organisation's
		// account list. Otherwise its own entry_bank must have at least one row, or a tip is shown
		// and no list opens.
		if(StringUtils.equals(recerEntityType, "bd_supplier") || StringUtils.equals(recerEntityType, "bd_customer")) {
			DynamicObject innerOrg = TmcBusinessBaseHelper.getInternalOrg(recerInfo);
			if(EmptyUtil.isEmpty(innerOrg)) {
				QFilter qFilter = new QFilter("id", "=", oppUnitId);
				DynamicObject entryBankDO = TmcDataServiceHelper.loadSingle(recerEntityType, "entry_bank", qFilter.toArray());
				if(entryBankDO.getDynamicObjectCollection("entry_bank").size() == 0) {
					getView().showTipNotification(
							ResManager.loadKDString("请维护对应客商的银行信息", "ScfOpponAcctDealPlugin_0", "tmc-scf-formplugin", new Object[0]));
					return;
				}
			} else {
				innerOrgId = innerOrg.getPkValue();
			}
		}
		// 显示银行账号
		ListShowParameter lsp = new ListShowParameter();
		switch (recerEntityType) {
			case "bd_supplier": {
				if(EmptyUtil.isNoEmpty(innerOrgId)) {
					lsp = ListConstructorHelper.getAccountbanksInfoShowParameter(innerOrgId);
				} else {
					lsp = ListConstructorHelper.getSupplierBankInfoShowParameter(oppUnitId);
				}
				break;
			}
			case "bd_customer": {
				if(EmptyUtil.isNoEmpty(innerOrgId)) {
					lsp = ListConstructorHelper.getAccountbanksInfoShowParameter(innerOrgId);
				} else {
					lsp = ListConstructorHelper.getCustomerBankInfoShowParameter(oppUnitId);
				}
				break;
			}
			case "bos_org": {
				lsp = ListConstructorHelper.getAccountbanksInfoShowParameter(oppUnitId);
				break;
			}
			default:
				break;
		}
		// The callback carries the action id so closedCallBack can tell this picker apart from
		// other forms.
		CloseCallBack closeCallBack = new CloseCallBack(this, OPPACCTBANK_CLOSECALLBACK);
		lsp.setCloseCallBack(closeCallBack);
		this.getView().showForm(lsp);
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		String actionId = e.getActionId();
		Object returnData = e.getReturnData();
		// With no returned data nothing is written.
		if(EmptyUtil.isEmpty(returnData)) {
			return;
		}
		
		ListSelectedRowCollection selectedRows = (ListSelectedRowCollection)returnData;
		
		switch(actionId) {
			case OPPACCTBANK_CLOSECALLBACK:
				// Only the first selected row is used.
				oppAcctBankCloseCallBack(selectedRows.get(0));
				break;
			default:
				break;
		}
	}

	/**
	 * 收款单位账号
	 * 
	 * @param row 选中行
	 */
	private void oppAcctBankCloseCallBack(ListSelectedRow row) {
		DynamicObject recerInfo = (DynamicObject)this.getModel().getValue("recerf7");
		Object entryKey = row.getEntryPrimaryKeyValue();
		// The internal organisation is worked out again the same way as in dealAndShowBankInfo, so
		// this branch matches the list that was shown. For a supplier or customer without an
		// internal organisation, the row's entry key is an entry_bank id. Otherwise the row's
		// primary key is a bd_accountbanks id.
		String entityName = recerInfo.getDataEntityType().getName();
		DynamicObject innerOrg = null;
		if("bd_supplier".equals(entityName) || "bd_customer".equals(entityName)) {
			innerOrg = TmcBusinessBaseHelper.getInternalOrg(recerInfo);
		}
		// 某一条账号信息
		if ((StringUtils.equals(entityName, "bd_supplier") || StringUtils.equals(entityName, "bd_customer")) && EmptyUtil.isEmpty(innerOrg)) {

			// Loads the parent record that holds the selected bank entry, then scans its entries
			// for the one whose key equals the selected entry key.
			DynamicObject oppUnitDetail = TmcDataServiceHelper.loadSingle(recerInfo.getDataEntityType().getName(), "id,bankaccount,bank",
						new QFilter[] { new QFilter("entry_bank.id", "=", entryKey) });
			DynamicObjectCollection entryBank = oppUnitDetail.getDynamicObjectCollection("entry_bank");
			for(DynamicObject entry : entryBank) {
				if(entry.getPkValue().equals(entryKey)) {
					// The account is written before the bank fields, because the receracct case in
					// propertyChanged clears recerbank and recerbebank.
					this.getModel().setValue("receracct", entry.getString("bankaccount"));
					DynamicObject bebank = entry.getDynamicObject("bank");
					if (EmptyUtil.isNoEmpty(bebank)) {
						Object pkValue = bebank.getPkValue();
						// The entry's bank reference is matched to the bd_finorginfo row with the
						// same bebank, and the first match fills recerbank. recerbebank is set
						// from the entry's bank reference even when no such row is found.
						DynamicObjectCollection bankInfo = QueryServiceHelper.query("bd_finorginfo", "id",
								new QFilter[] { new QFilter("bebank", "=", pkValue) });
						if (EmptyUtil.isNoEmpty(bankInfo)) {
							this.getModel().setValue("recerbank", bankInfo.get(0).get("id"));
						}
						this.getModel().setValue("recerbebank", bebank.getPkValue());
					}
					break;
				}
			}
		} else if ("bos_org".equals(entityName) || EmptyUtil.isNoEmpty(innerOrg)) {// 组织逻辑
			// An account-bank row supplies the account number, its bank for recerbank, and that
			// bank's bebank for recerbebank.
			DynamicObject accountbanksDO = TmcDataServiceHelper.loadSingle("bd_accountbanks", "id,bank,number",new QFilter("id", "=", row.getPrimaryKeyValue()).toArray());

			this.getModel().setValue("receracct", accountbanksDO.getString("number"));
			
			DynamicObject bankDO = accountbanksDO.getDynamicObject("bank");
			if(!EmptyUtil.isEmpty(bankDO)) {
				this.getModel().setValue("recerbank", bankDO.getPkValue());
				DynamicObject bebankDO = bankDO.getDynamicObject("bebank");
				if(!EmptyUtil.isEmpty(bebankDO)) {
					this.getModel().setValue("recerbebank", bebankDO.getPkValue());
				}
			}
		}
	}
	
}

/*
 * Handles the payer columns of a bill entry. Clicking the payer text field opens either the
 * internal-org or the customer lookup, depending on the payer type; the OTHER type uses plain
 * typing. A pick in either lookup writes the chosen object's name into the text field of the same
 * row. Changing the payer type empties that text field.
 */
package kd.tmc.scf.formplugin.fincredit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.tmc.fbp.common.enums.OppUnitTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 付款方插件
 *
 */
public class PayerDealPlugin extends AbstractBillPlugIn {

	@Override
	public void registerListener(EventObject evt) {
		super.registerListener(evt);
		// TextEdit点击事件
		TextEdit payer = this.getControl("payerother");
		// Without this listener, clicks on the text field would not reach click().
		payer.addClickListener(this);
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control c = (Control) evt.getSource();
		// The key is lowercased before it is matched against "payerotherer".
		String key = c.getKey().toLowerCase();
		switch (key) {
		case "payerother":
			dealAndShowPayer();
			break;
		}
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String propertyName = e.getProperty().getName();
		// Only the first entry in the change set is used, giving the row that changed and its new
		// value.
		int rowIndex = e.getChangeSet()[0].getRowIndex();
		Object newValue = e.getChangeSet()[0].getNewValue();
		switch (propertyName) {
		case "payer":
			// 客户信息F7
			payerChgEvt(rowIndex, (DynamicObject) newValue);
			break;
		case "payerorg":
			// 内部组织信息F7，先给客户赋值
			this.getModel().setValue("payer", newValue, rowIndex);
			payerChgEvt(rowIndex, (DynamicObject) newValue);
			break;
		case "payertype":
			// A new payer type makes the old payer text meaningless, so it is cleared in that row.
			getModel().setValue("payerother", null, rowIndex);
			break;
		}
	}
	
	private void dealAndShowPayer() {
		String payerType = (String) this.getModel().getValue("payertype");
		if (OppUnitTypeEnum.OTHER.getValue().equals(payerType)) {
			// 非客户和内部组织，文本框输入，无弹窗
			return;
		}
		if (OppUnitTypeEnum.BOSORG.getValue().equals(payerType)) {
			// 内部组织弹窗
			BasedataEdit payerOrg = this.getControl("payerorg");
			// Calling click() on the base-data control opens its lookup as if the user had clicked
			// it; types other than BOSORG and OTHER open the customer lookup.
			payerOrg.click();
		} else {
			// 客户弹窗
			BasedataEdit payer = this.getControl("payer");
			payer.click();
		}
	}
	
	/**
	 * 付款方变更事件
	 * @param rowIndex
	 * @param payer
	 */
	private void payerChgEvt(int rowIndex, DynamicObject payer) {
		// Only a non-empty payer writes its name, so clearing the lookup leaves the existing text
		// in place.
		if (EmptyUtil.isNoEmpty(payer)) {
			this.getModel().setValue("payerother", payer.getString("name"), rowIndex);
		}
	}
}

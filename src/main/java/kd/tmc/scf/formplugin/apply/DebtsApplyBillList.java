/*
 * Handles the debts apply bill list's "updateinfo" operation by opening the batch edit form on the
 * selected bills that are still in saved status. Other selected bills are dropped by the query; if
 * none remain, the form opens with an empty grid. When that modal form closes, the close callback
 * refreshes the list so that the edited values show.
 */
package kd.tmc.scf.formplugin.apply;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.formplugin.list.AbstractTmcListPlugin;

public class DebtsApplyBillList extends AbstractTmcListPlugin {

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		if("updateinfo".equals(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
			QFilter qf = new QFilter("id", "in", this.getSelectedIdList());
			// Only bills in saved status are passed to the edit form.
			qf.and("billstatus", "=", BillStatusEnum.SAVE.getValue());
			DynamicObjectCollection dys = QueryServiceHelper.query("scf_debtsapplybill", "id", qf.toArray());
			List<Object> ids = dys.stream().map(d -> d.getLong("id")).collect(Collectors.toList());
			FormShowParameter parameter = new FormShowParameter();
			parameter.getOpenStyle().setShowType(ShowType.Modal);
			parameter.setAppId("scf");
			parameter.setFormId("scf_debtsapplybillinfo");
			parameter.setCustomParam("ids", ids);
			// The form id is also the action id, and closedCallBack uses it to tell this form's
			// closing apart from others.
			parameter.setCloseCallBack(new CloseCallBack(this, "scf_debtsapplybillinfo"));
			this.getView().showForm(parameter);
		}	
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		if("scf_debtsapplybillinfo".equals(e.getActionId())) {
			BillList list = this.getControl("billlistap");
			list.refreshData();
		}
	}
	
	

}

/*
 * Refreshes the financing credit bill list after one of six status-changing operations succeeds,
 * so the rows show their new state; failed operations and other keys leave the list as it is.
 */
package kd.tmc.scf.formplugin.fincredit;

import java.util.Arrays;
import java.util.List;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.BillList;
import kd.tmc.fbp.formplugin.list.AbstractTmcListPlugin;

public class FincreditBillList extends AbstractTmcListPlugin {
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String opKey = args.getOperateKey();
		OperationResult opResult = args.getOperationResult();
		
		List<String> refreshOps = Arrays.asList("confirm", "unconfirm", "cancel", "uncancel", "buyback", "unbuyback");
		// Both conditions must hold: the operation key is in the list and the operation result
		// reports success.
		if (refreshOps.contains(opKey) && opResult.isSuccess()) {
			// 刷新列表
			BillList billList = this.getControl("billlistap");
			billList.refresh();
		}
	}
}

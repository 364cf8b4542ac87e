/*
 * Cancels any operation on this form and shows a tip when the provider flag is checked but no
 * asset service provider has been chosen.
 */
package kd.tmc.scf.formplugin.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcDataBaseList;

public class ScfFunderEdit extends AbstractTmcDataBaseList {
	
	
	@Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		Boolean isprovider = (Boolean) this.getModel().getValue("isprovider");
		DynamicObject scfprovider = (DynamicObject) this.getModel().getValue("scfprovider");
		if (isprovider && EmptyUtil.isEmpty(scfprovider)) {
			// Cancelling the event stops the requested operation from going ahead.
			args.setCancel(true);
			this.getView().showTipNotification(
					ResManager.loadKDString("请先维护资产服务方。", "ScfFunderEdit_0", "tmc-scf-formplugin", new Object[0]));
		}
	}

}

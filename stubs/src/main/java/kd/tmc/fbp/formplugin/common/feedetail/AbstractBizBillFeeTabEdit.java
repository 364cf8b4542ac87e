// Stand-in for the common treasury module (kd.tmc.fbp), written for this project's plug-ins.
package kd.tmc.fbp.formplugin.common.feedetail;

import java.util.EventObject;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * Fee tab of a business bill. The tab is opened with custom params billentity and billid and
 * shows that bill's amount and currency, under the labels the subclass gives.
 */
public abstract class AbstractBizBillFeeTabEdit extends AbstractBillPlugIn {

    /**
     * Left: the bill's amount field; right: the label shown for it.
     */
    public abstract Pair<String, String> getBizBillFeeAmtFieldProp();

    /**
     * Left: the bill's currency field; right: the label shown for it.
     */
    public abstract Pair<String, String> getBizBillCurrencyFieldProp();

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Object billEntity = parameter.getCustomParam("billentity");
        Object billId = parameter.getCustomParam("billid");
        if (EmptyUtil.isEmpty(billEntity) || EmptyUtil.isEmpty(billId)) {
            return;
        }
        // The id may come as text from the opener.
        Long id = billId instanceof Number ? ((Number) billId).longValue() : Long.valueOf(billId.toString().trim());
        Pair<String, String> amtProp = getBizBillFeeAmtFieldProp();
        Pair<String, String> currencyProp = getBizBillCurrencyFieldProp();
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(billEntity.toString(),
                amtProp.getLeft() + "," + currencyProp.getLeft(), new QFilter[]{new QFilter("id", "=", id)});
        if (bill == null) {
            return;
        }
        IDataModel model = this.getModel();
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "bizamtlabel", amtProp.getRight());
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "bizamt", bill.getBigDecimal(amtProp.getLeft()));
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "bizcurrencylabel", currencyProp.getRight());
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "bizcurrency", bill.getDynamicObject(currencyProp.getLeft()));
    }
}

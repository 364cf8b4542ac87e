/*
 * Drives the financing bill list: it adjusts the default filters, and after certain operations it
 * opens a child form whose returned data starts a follow-up operation. dobeforeback opens a reason
 * form, and closedCallBack then runs back with that reason. beforereturndraft opens the
 * return-draft form, and closedCallBack then runs returndraft with the date and reason. updateinfo
 * opens the batch maintenance form with the selected bills still in saved status, and the list
 * data is reloaded when that form closes with data.
 */
package kd.tmc.scf.formplugin.findebts;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcListPlugin;

/**
 * 融资单据列表插件
 */
public class FinDebtsBillList extends AbstractTmcListPlugin {


    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);

        // 设置核心公司，值为空
        final List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        for (FilterColumn filterColumn : commonFilterColumns) {
            CommonFilterColumn commonFilter = (CommonFilterColumn) filterColumn;
            String fieldName = commonFilter.getFieldName();
            // Every common filter column on a field under org gets an empty default, whichever org
            // sub-field it filters on.
            if (fieldName.startsWith("org.")) {
                commonFilter.setDefaultValue("");
            }
        }

        // 根据下查参数控制开始日期过滤的默认值
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        // 开始日期
        CommonFilterColumn startDateFilterCol = (CommonFilterColumn) filterColumnList.stream()
                .filter(filterCol -> StringUtils.equals(filterCol.getFieldName(), "startdate"))
                .findFirst()
                .orElse(null);
        // The start-date default is blanked only when the opener passed isquerydefault "no". Any
        // other value, or none, keeps the configured default.
        if (startDateFilterCol != null) {
            // 下查单据带参数
            String isquerydefault = (String) formShowParameter.getCustomParam("isquerydefault");
            // 下查单据如果不设置默认日期时，过滤日期默认给空
            if (null != isquerydefault && isquerydefault.equals("no")) {
                startDateFilterCol.setDefaultValue("");
            }
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        OperationResult opResult = args.getOperationResult();
        // The first step of each two-step flow opens only after the preparatory operation
        // succeeds. The form id also serves as the callback action id.
        if ("dobeforeback".equals(opKey) && opResult.isSuccess()) {
            this.showBackForm("scf_backreason");
        } else if ("beforereturndraft".equals(opKey) && opResult.isSuccess()) {
            this.showBackForm("scf_returndraftinfo");
        }
        List<String> refreshOps = Arrays.asList("confirm","cancelconfirm","repay","cancelrepay","cancelreturndraft","returndraft");
        //对这些操作刷新单据列表
        if(refreshOps.contains(opKey)){
            BillList billList = this.getControl("billlistap");
            billList.refresh();
        }else if("back".equals(opKey)){
            this.getView().invokeOperation("refresh");
        }
        //信息维护
        if ("updateinfo".equals(args.getOperateKey()) && opResult.isSuccess()) {
            // Bills that are not in saved status are dropped without notice. If none of the
            // selected bills qualify, the maintenance form opens with an empty id list and shows
            // no rows.
            QFilter qf = new QFilter("id", "in", this.getSelectedIdList());
            // 仅保留暂存状态的单据
            qf.and("billstatus", "=", BillStatusEnum.SAVE.getValue());
            DynamicObjectCollection dys = QueryServiceHelper.query("scf_findebtsbill", "id", qf.toArray());
            List<Object> ids = dys.stream().map(d -> d.getLong("id")).collect(Collectors.toList());
            // 打开信息维护界面
            FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setAppId("scf");
            parameter.setFormId("scf_findebtsbillinfo");
            parameter.setCustomParam("ids", ids);
            // The action id equals the form id, and closedCallBack matches on it to reload the
            // list.
            parameter.setCloseCallBack(new CloseCallBack(this, "scf_findebtsbillinfo"));
            this.getView().showForm(parameter);
        }
    }

    /**
     * The entity name serves as both the form to open and the callback action id that
     * closedCallBack switches on.
     */
    private void showBackForm(String entityName) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(entityName);
        showParameter.getOpenStyle().setShowType(ShowType.NonModal);
        showParameter.setCloseCallBack(new CloseCallBack(this, entityName));
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        Map<String, Object> data = (Map<String, Object>) e.getReturnData();
        // A child form that closes without returning data triggers nothing, not even the list
        // reload for the maintenance form.
        if (null != data) {
            String actionId = e.getActionId();
            if ("scf_backreason".equals(actionId)) {
                OperateOption option = OperateOption.create();
                // The reason form must return a non-null "reason" entry, because its text is
                // passed as the backreason variable of the back operation.
                option.setVariableValue("backreason", data.get("reason").toString());
                this.getView().invokeOperation("back", option);
            } else if ("scf_returndraftinfo".equals(actionId)) {
                OperateOption option = OperateOption.create();
                Date returnDate = (Date) data.get("returndraftdate");
                // An empty return date falls back to the current date. The date is then sent as
                // text in yyyy-MM-dd HH:mm:ss format.
                if (EmptyUtil.isEmpty(returnDate)) {
                    returnDate = DateUtils.getCurrentDate();
                }
                option.setVariableValue("returndraftdate", DateUtils.formatString(returnDate, "yyyy-MM-dd HH:mm:ss"));
                option.setVariableValue("returndraftreason", data.get("returndraftreason").toString());
                this.getView().invokeOperation("returndraft", option);
            } else if ("scf_findebtsbillinfo".equals(e.getActionId())) {
                BillList list = this.getControl("billlistap");
                list.refreshData();
            }
        }
    }

}

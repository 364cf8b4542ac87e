/*
 * Customises the repayment bill list's filter panel: the parent sets it up first, then defaults on
 * the common filter columns are adjusted.
 */
package kd.tmc.scf.formplugin.finrepay;

import java.util.List;

import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.tmc.fbp.formplugin.list.AbstractTmcListPlugin;

public class FinRepayBillList extends AbstractTmcListPlugin {

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        for (FilterColumn filterColumn : commonFilterColumns) {
            // Every common column is cast to CommonFilterColumn, so the loop relies on that being
            // the runtime type of each one.
            CommonFilterColumn commonFilter = (CommonFilterColumn) filterColumn;
            String fieldName = commonFilter.getFieldName();
            // 组织过滤项不设默认值
            if (fieldName.startsWith("org.")) {
                // Each common filter column whose field path starts with org. has its default
                // replaced with an empty string, so the list opens with no organisation
                // preselected.
                commonFilter.setDefaultValue("");
            }
        }
    }

}

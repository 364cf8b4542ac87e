/*
 * Keeps three fields of a form model in step: a change to the term or the start date recomputes
 * the end date from the start date and the term, and a change to the end date recomputes the term
 * from the two dates with DateUtils.getDiff_ymd. Each handler rereads the current values from the
 * model, so it must run after the model already holds the edited value.
 */
package kd.tmc.scf.common.helper;

import java.util.Date;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 期限、开始日、到期日联动：startdate、enddate、term 三个字段互相推算。
 * All writes go through setValWithoutPropChgEvt, so the handlers never trigger each other.
 */
public class TermChgHeper {

    /**
     * Holds only static handlers, so the private constructor keeps it from being instantiated.
     */
    private TermChgHeper() {
    }

    /**
     * 期限变更事件
     */
    public static void termChgEvt(IDataModel model, FormView view) {
        String termStr = (String) model.getValue("term");
        // A term that fails the format check clears enddate rather than leaving a date derived
        // from an older term, and the typed term itself is kept as entered.
        if (!TermHelper.isRightFormat(model, view, termStr)) {
            TmcViewInputHelper.setValWithoutPropChgEvt(view, model, "enddate", null);
        } else {
            Date startDate = (Date) model.getValue("startdate");
            // With no start date nothing can be derived, so enddate keeps whatever value it
            // already held.
            if (termStr != null && startDate != null) {
                Date endDate = TermHelper.getDateByBaseDate4ymd(termStr, startDate);
                TmcViewInputHelper.setValWithoutPropChgEvt(view, model, "enddate", endDate);
            }
        }
    }

    /**
     * 开始日变更事件
     */
    public static void startDateChgEvt(IDataModel model, FormView view) {
        Date startDate = (Date) model.getValue("startdate");
        if (startDate == null) {
            // Clearing startdate clears both dependent fields.
            TmcViewInputHelper.setValWithoutPropChgEvt(view, model, "term", null);
            TmcViewInputHelper.setValWithoutPropChgEvt(view, model, "enddate", null);
        } else {
            String term = (String) model.getValue("term");
            // An empty term leaves enddate untouched; only a non-empty term drives a new end date.
            if (EmptyUtil.isNoEmpty(term)) {
                Date endDate = TermHelper.getDateByBaseDate4ymd(term, startDate);
                TmcViewInputHelper.setValWithoutPropChgEvt(view, model, "enddate", endDate);
            }
        }
    }

    /**
     * 到期日变更事件
     */
    public static void endDateChgEvt(IDataModel model, FormView view) {
        Date startDate = (Date) model.getValue("startdate");
        Date endDate = (Date) model.getValue("enddate");
        // If either date is missing the term is cleared, while both dates are left as they are.
        if (startDate != null && endDate != null) {
            TmcViewInputHelper.setValWithoutPropChgEvt(view, model, "term", DateUtils.getDiff_ymd(startDate, endDate));
        } else {
            TmcViewInputHelper.setValWithoutPropChgEvt(view, model, "term", null);
        }
    }
}

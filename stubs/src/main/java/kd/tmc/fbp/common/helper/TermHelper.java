// Stand-in for the common treasury module (kd.tmc.fbp), written for this project's plug-ins.
package kd.tmc.fbp.common.helper;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * The term text: one or more of Ny, Nm, Nd in that order (e.g. 1y2m10d, 6m, 90d), the format
 * DateUtils.getDiff_ymd writes.
 */
public final class TermHelper {

    private static final Pattern TERM = Pattern.compile("(?:(\\d+)y)?(?:(\\d+)m)?(?:(\\d+)d)?");

    private TermHelper() {
    }

    /**
     * An empty term or a well-formed one is right; anything else shows a tip and is not.
     */
    public static boolean isRightFormat(IDataModel model, FormView view, String term) {
        if (EmptyUtil.isEmpty(term) || match(term) != null) {
            return true;
        }
        view.showTipNotification(ResManager.loadKDString("期限格式不正确，示例：1y2m10d", "TermHelper_0", "tmc-fbp-common"));
        return false;
    }

    /**
     * The base date plus the term's years, months and days; null for an empty or malformed term or
     * a null base date.
     */
    public static Date getDateByBaseDate4ymd(String term, Date baseDate) {
        if (EmptyUtil.isEmpty(term) || baseDate == null) {
            return null;
        }
        Matcher m = match(term);
        if (m == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(baseDate);
        // Years are added as months, so the result is the date getDiff_ymd measured to.
        cal.add(Calendar.MONTH, part(m, 1) * 12 + part(m, 2));
        cal.add(Calendar.DAY_OF_MONTH, part(m, 3));
        return cal.getTime();
    }

    private static Matcher match(String term) {
        String text = term.trim();
        Matcher m = TERM.matcher(text);
        return !text.isEmpty() && m.matches() ? m : null;
    }

    private static int part(Matcher m, int group) {
        String digits = m.group(group);
        return digits == null ? 0 : Integer.parseInt(digits);
    }
}

/*
 * Tests the credit limit pickers shared by the financing bills. creditlimit and orgcreditlimit are
 * filtered by the bill's parties, the credit type of its financing type, and its currency.
 * Reopening an audited bill shows the amount used against each limit. Changing a field clears each
 * limit that depends on it.
 */
package kd.tmc.scf.formplugin.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.form.FormView;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.scf.formplugin.JobTest;
import standin.FormHost;

class ScfFinBillCreditLimitPluginTest extends JobTest {

    /** Numbers of the records the open picker offers; closes it. */
    private static List<String> offered() {
        // Reruns the open picker's own filter as a query after closing it, as
        // DebtsApplyBillEditTest.offered does.
        FormView picker = FormView.current();
        ListShowParameter p = (ListShowParameter) picker.getFormShowParameter();
        picker.close();
        return BusinessDataServiceHelper.query(p.getFormId(), p.getListFilterParameter().getQFilters()).stream()
                .map(o -> o.getString("number")).toList();
    }

    @Test
    void limitPickersFilterByTheirPartiesAndReopeningShowsTheAuditedUse() {
        // Saves limit L03 for O02, with finorg B01, CNY and CT1, so that an O02 bill with FT1 and
        // funder F01 can match it.
        FormView bill = run("login O01", "new cfm_creditlimit", "set number L03", "set org O02", "set fintype bd_finorginfo",
                "set finorg B01", "set currency CNY", "set credittype CT1", "op save", "close",
                "new scf_debtsapplybill", "set org O02", "set amount 100", "set funder F01", "set scftype FT1");
        run("f7 creditlimit");
        assertEquals(List.of("L03"), offered());
        run("f7 orgcreditlimit");
        // orgcreditlimit offers L02 instead.
        assertEquals(List.of("L02"), offered());
        run("set creditlimit L03", "set orgcreditlimit L02", "set recerf7 S01", "op save", "op audit", "close",
                "edit scf_debtsapplybill " + bill.getModel().getDataEntity().getPkValue());
        // After audit both limits show 100 CNY, the bill's amount in its currency.
        assertEquals("100 CNY 100 CNY", FormHost.text(value("creditamt")) + " " + number("creditcurrency") + " "
                + FormHost.text(value("orgcreditamt")) + " " + number("orgcreditcurrency"));
    }

    @Test
    void limitPickerNeedsAScftypeAndMatchesItsCreditTypeAndTheCurrency() {
        FormView view = run("login O01", "new cfm_credittype", "set number CT2", "op save", "close",
                "new scf_scftype", "set number FT2", "set credittype CT2", "op save", "close",
                "new scf_debtsapplybill", "set org O01", "set amount 100", "set funder F01");
        // Clicking with no scftype throws an exception instead of showing a tip.
        KDBizException e = assertThrows(KDBizException.class, () -> view.getControl("creditlimit").click());
        assertEquals("供应链融资类型不能为空。", e.getMessage());
        run("set scftype FT1", "f7 creditlimit");
        assertEquals(List.of("L01"), offered());
        run("set scftype FT2", "f7 creditlimit");
        // FT2 maps to CT2, which has no limit, so nothing is offered.
        assertEquals(List.of(), offered());
        run("set scftype FT1", "set currency USD", "f7 creditlimit");
        // Switching the currency to USD filters out L01.
        assertEquals(List.of(), offered());
    }

    @Test
    void fieldChangesClearTheLimitsTheyBearOn() {
        run("login O01", "new scf_findebtsbill");
        // The funder bank clears only creditlimit and the company clears only orgcreditlimit; each
        // of the four other changes clears both.
        assertCleared("set funderbank B02", "", "L02");
        assertCleared("set company O02", "L01", "");
        for (String change : List.of("set org O02", "set scftype FT1", "set amount 5", "set currency USD")) {
            assertCleared(change, "", "");
        }
    }

    private static void assertCleared(String change, String creditlimit, String orgcreditlimit) {
        // Both limits are set again before each change, so every case starts with both filled.
        run("set creditlimit L01", "set orgcreditlimit L02", change);
        // A cleared field prints as empty text, so the expected value looks like "/L02".
        assertEquals(creditlimit + "/" + orgcreditlimit, FormHost.text(number("creditlimit")) + "/"
                + FormHost.text(number("orgcreditlimit")), change);
    }
}

/*
 * Drives the debts apply bill form through typed commands, as a user would. It covers the defaults
 * on a new bill, how term and dates follow each other, and bad input refused with tips. It also
 * covers the zikai and weikai rule, the bank and currency filled from a payment account, the
 * funder's bank and provider, and the filters on each picker. Every test logs in first, because
 * the defaults depend on the org.
 */
package kd.tmc.scf.formplugin.apply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormView;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.scf.formplugin.JobTest;
import standin.FormHost;

class DebtsApplyBillEditTest extends JobTest {

    /** Numbers of the records the open picker offers; closes it. */
    static List<String> offered() {
        // Must be called while a picker is on top: it reads the picker's list filter, closes the
        // picker, then runs the same filter as a query, so the result is what the list would show.
        FormView picker = FormView.current();
        ListShowParameter p = (ListShowParameter) picker.getFormShowParameter();
        picker.close();
        return BusinessDataServiceHelper.query(p.getFormId(), p.getListFilterParameter().getQFilters()).stream()
                .map(o -> o.getString("number")).toList();
    }

    /**
     * Field value as text; dates compare in the form 2024-02-29.
     */
    static String text(String field) {
        return FormHost.text(value(field));
    }

    @Test
    void newBillTakesTheOrgItsCurrencyAndAOneYearTerm() {
        // After login as O02 the company is O02 and the currency is USD, and the end date is one
        // year from today, matching the term 1y.
        run("login O02", "new scf_debtsapplybill");
        assertEquals("O02", number("company"));
        assertEquals("USD", number("currency"));
        assertEquals(LocalDate.now().plusYears(1).toString(), text("enddate"));
        assertEquals("1y", value("term"));
    }

    @Test
    void termAndDatesFollowEachOther() {
        run("login O01", "new scf_debtsapplybill", "set startdate 2024-01-31", "set term 1m");
        // 2024-01-31 plus 1m gives 2024-02-29, since 2024 is a leap year.
        assertEquals("2024-02-29", text("enddate"));
        run("set enddate 2024-03-15");
        assertEquals("1m15d", value("term"));
        run("set startdate \"\"");
        assertEquals("", text("term") + text("enddate"));
    }

    @Test
    void badTermAndEnddateBeforeStartdateAreRefusedKeepingTheOldValues() {
        // 1x is not a valid term and 01-30 is before the start date, so both are refused. The
        // default term 1y stays, which puts the end date at 2025-01-31.
        run("login O01", "new scf_debtsapplybill", "set startdate 2024-01-31", "set term 1x", "set enddate 2024-01-30");
        assertEquals("1y", value("term"));
        assertEquals("2025-01-31", text("enddate"));
        assertEquals(List.of("tip: 期限格式不正确，示例：1y2m10d", "tip: 到期日不能小于开始日"), notifications());
        // An end date equal to the start date is accepted.
        run("set enddate 2024-01-31");
        assertEquals("2024-01-31", text("enddate"));
        // Posting back an empty term is not cancelled, so clearing the term is allowed.
        BeforeFieldPostBackEvent cleared = new BeforeFieldPostBackEvent(FormView.current().getControl("term"), null);
        FormView.current().fire(p -> p.beforeFieldPostBack(cleared));
        assertFalse(cleared.isCancel());
    }

    @Test
    void sameCompanyAndOrgIsZikaiAndLocksFintype() {
        // Org O01 and company O02 differ, so the type is weikai; making them equal gives zikai and
        // disables fintype.
        FormView view = run("login O01", "new scf_debtsapplybill", "set org O01", "set company O02");
        assertEquals("weikai", value("fintype"));
        run("set company O01");
        assertEquals("zikai", value("fintype"));
        assertFalse(view.isEnabled("fintype"));
    }

    @Test
    void oneCurrencyAccountSetsBankAndLocksItsCurrencyUntilCleared() {
        // A01 allows only CNY, so choosing it replaces USD and locks currency; clearing the
        // account clears the bank and unlocks currency.
        FormView view = run("login O01", "new scf_debtsapplybill", "set currency USD", "set applypayacct A01");
        assertEquals("B01", number("applypaybank"));
        assertEquals("CNY", number("currency"));
        assertFalse(view.isEnabled("currency"));
        run("set applypayacct \"\"");
        assertNull(value("applypaybank"));
        assertTrue(view.isEnabled("currency"));
    }

    @Test
    void severalCurrencyAccountKeepsASupportedCurrencyAndReplacesAnother() {
        // EUR is saved first so that a currency outside A02's list exists. Moving from A03 to A02
        // keeps USD, which A02 allows. Starting from EUR, A02 replaces it with CNY.
        FormView view = run("login O01", "new bd_currency", "set number EUR", "op save", "close",
                "new scf_debtsapplybill", "set applypayacct A03", "set applypayacct A02");
        assertEquals("USD", number("currency"));
        assertTrue(view.isEnabled("currency"));
        run("set applypayacct \"\"", "set currency EUR", "set applypayacct A02");
        assertEquals("CNY", number("currency"));
    }

    @Test
    void funderFillsItsFirstBankAndProviderOnlyWithAnOrg() {
        // With no org the funder does not fill in: a tip is shown, and bank and provider stay
        // empty.
        run("login O01", "new scf_debtsapplybill", "set funder F01");
        assertEquals(List.of("tip: 请先维护核心公司。"), notifications());
        assertNull(value("funderbank"));
        assertNull(value("provider"));
        run("set org O01", "set funder F02");
        // F02 fills its first bank, B01.
        assertEquals("B01", number("funderbank"));
        run("set funder F01");
        // F01 fills its provider, P01.
        assertEquals("P01", number("provider"));
        run("set funder \"\"");
        assertNull(value("funderbank"));
    }

    @Test
    void pickersOfferOnlyWhatTheOrgFunderCompanyAndAccountAllow() {
        // Under org O01 only F01 is offered; under O02 both funders are.
        run("login O01", "new scf_debtsapplybill", "set org O01", "f7 funder");
        assertEquals(List.of("F01"), offered());
        run("set org O02", "f7 funder");
        assertEquals(List.of("F01", "F02"), offered());
        run("set funder F02", "f7 funderbank");
        assertEquals(List.of("B01", "B02"), offered());
        run("f7 applypayacct");
        // Company O01, the default after login, offers accounts A01 and A02.
        assertEquals(List.of("A01", "A02"), offered());
        run("set applypayacct A02", "f7 currency");
        // A02 allows CNY and USD, while A01 allows only CNY.
        assertEquals(List.of("CNY", "USD"), offered());
        run("set applypayacct A01", "f7 currency");
        assertEquals(List.of("CNY"), offered());
    }

    @Test
    void pickersAreRefusedWithATipWithoutOrgFunderOrCompany() {
        // Company is cleared and org and funder are empty, so each picker is refused. The bill
        // stays on top, with three tips in this order.
        FormView view = run("login O01", "new scf_debtsapplybill", "set company \"\"",
                "f7 funder", "f7 funderbank", "f7 applypayacct");
        assertSame(view, FormView.current());
        assertEquals(List.of("tip: 请先维护核心公司。", "tip: 请先维护资金方。", "tip: 请先维护申请公司。"), notifications());
    }
}

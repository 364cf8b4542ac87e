/*
 * Drives the scf_findebtsbill edit form through JobTest's command strings and reads the results
 * back through number(), value() and notifications(). Every test logs in to an org, opens a new
 * bill, and then sets fields, runs operations or opens pickers. The assertions then check what the
 * form's plug-ins filled in, locked, offered or reported.
 */
package kd.tmc.scf.formplugin.findebts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormView;
import kd.tmc.scf.formplugin.JobTest;
import standin.FormHost;

class FinDebtsBillEditTest extends JobTest {

    @Test
    void newBillTakesTheOrgsCurrencyAndAOneYearTermAndACopyIsUnrepaid() {
        run("login O02", "new scf_findebtsbill");
        assertEquals("USD", number("currency"));
        // The end date defaults to one year after today, so the expected text is built from
        // LocalDate.now(); the term reads 1y to match.
        assertEquals(LocalDate.now().plusYears(1).toString(), FormHost.text(value("enddate")));
        assertEquals("1y", value("term"));
        // Saving and then copying gives a copy whose norepayamt equals the saved amount of 50.
        run("set amount 50", "op save", "op copy");
        assertEquals("50", FormHost.text(value("norepayamt")));
    }

    @Test
    void payacctGivesBankAndLocksCurrencyOnlyForOneCurrency() {
        // After A02 the typed USD is kept. After A01 the currency is overwritten with CNY and
        // disabled. Clearing the account enables it again and empties paybank.
        FormView view = run("login O01", "new scf_findebtsbill", "set payacct A02", "set currency USD");
        assertEquals("B02", number("paybank"));
        assertEquals("USD", number("currency"));
        run("set payacct A01");
        assertEquals("CNY", number("currency"));
        assertFalse(view.isEnabled("currency"));
        run("set payacct \"\"");
        assertTrue(view.isEnabled("currency"));
        assertNull(value("paybank"));
    }

    @Test
    void funderFillsItsOnlyBankAndProviderAndWarnsWithoutOrg() {
        // With org cleared, f7 funder opens no picker, so the current view is still the bill.
        FormView view = run("login O01", "new scf_findebtsbill", "set org \"\"", "f7 funder");
        assertEquals(view, FormView.current());
        run("set funder F01");
        // Both tips were raised while org was empty, yet the funder is still set and its bank and
        // provider are filled.
        assertEquals(List.of("tip: 请先维护核心公司。", "tip: 请先维护核心公司。"), notifications());
        assertEquals("B01", number("funderbank"));
        assertEquals("P01", number("provider"));
    }

    @Test
    void pickersOfferTheOrgsFundersTheFundersBanksAndTheAccountsCurrencies() {
        // EUR is saved as an extra currency before the bill is opened, so the later currency
        // picker runs against more currencies than the account's own.
        run("login O01", "new bd_currency", "set number EUR", "op save", "close", "new scf_findebtsbill", "f7 funderbank");
        // The funderbank picker gives this tip while no funder is chosen.
        assertEquals("tip: 请先选择资金方。", notifications().get(0));
        run("f7 funder", "pick 2", "pick 1", "f7 funderbank", "pick 2", "pick 1");
        assertEquals("F01", number("funder"));
        assertEquals("B01", number("funderbank"));
        run("f7 payacct", "pick 3", "pick 2", "f7 currency", "pick 3", "pick 2");
        assertEquals("A02", number("payacct"));
        assertEquals("USD", number("currency"));
    }

    @Test
    void returnDraftFromTheBillRunsWithTheTypedDateAndReloadsIt() {
        // The typed date 2026-01-02 reaches the returndraft operation as midnight, 2026-01-02
        // 00:00:00, together with the typed reason.
        run("login O01", "new scf_findebtsbill", "op save", "op beforereturndraft", "set returndraftdate 2026-01-02");
        String out = output("set returndraftreason 退票", "click btnok");
        assertTrue(out.contains("returndraft done {returndraftdate=2026-01-02 00:00:00, returndraftreason=退票}"), out);
        assertTrue(out.endsWith("operation refresh done\n"), out);
    }
}

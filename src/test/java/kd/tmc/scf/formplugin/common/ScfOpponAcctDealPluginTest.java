/*
 * Tests payee handling on the debts apply bill. Clicking receracct lists the bank rows of the
 * chosen supplier, customer or org. The picked row fills the account, bank and branch. Changing a
 * field higher up clears the fields below it.
 */
package kd.tmc.scf.formplugin.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormView;
import kd.tmc.scf.formplugin.JobTest;
import standin.FormHost;

class ScfOpponAcctDealPluginTest extends JobTest {

    /** receracct, recerbank and recerbebank as shown, blanks trimmed. */
    private static String account() {
        // Empty fields print as blanks, so trimming keeps a partly filled payee comparable, e.g.
        // "123".
        return (FormHost.text(value("receracct")).trim() + " " + FormHost.text(number("recerbank")) + " "
                + FormHost.text(number("recerbebank"))).trim();
    }

    @Test
    void pickedSupplierBankRowFillsThePayeeAccount() {
        FormView view = run("login O01", "new scf_debtsapplybill");
        // With a payee type set, recerf7 is required and the free-text recer is not; type other
        // reverses this.
        assertTrue(view.isMustInput("recerf7"));
        assertFalse(view.isMustInput("recer"));
        run("set recerf7 S01", "click receracct", "pick 2");
        assertEquals("6222000000000012 B02 BE02", account());
    }

    @Test
    void clickListsTheInternalOrgsTheCustomersOrTheOrgsAccountsAndWarnsWithoutBanks() {
        // S02 lists an org's accounts, and row 1 gives A03.
        FormView view = run("login O01", "new scf_debtsapplybill", "set recerf7 S02", "click receracct", "pick 1");
        assertEquals("A03 B01 BE01", account());
        run("set recertype bd_customer", "set recerf7 C01", "click receracct", "pick 1");
        assertEquals("6222000000000021 B01 BE01", account());
        run("set recertype bos_org", "set recerf7 O01", "click receracct", "pick 2");
        assertEquals("A02 B02 BE02", account());
        // S03 has no bank rows, so no picker opens and a tip is shown.
        run("set recertype bd_supplier", "set recerf7 S03", "click receracct");
        assertSame(view, FormView.current());
        assertEquals(List.of("tip: 请维护对应客商的银行信息"), notifications());
    }

    @Test
    void payeeChangesClearTheFieldsBelowThem() {
        FormView view = run("login O01", "new scf_debtsapplybill", "set recerf7 S01");
        // Choosing S01 copies its name into recer.
        assertEquals("供应商一", value("recer"));
        run("click receracct", "pick 1", "set recerbank B02");
        assertEquals("6222000000000011 B02 BE02", account());
        // Typing an account by hand clears the bank and branch.
        run("set receracct 123");
        assertEquals("123", account());
        // Changing recer clears the account and everything under it.
        run("click receracct", "pick 1", "set recer X");
        assertEquals("", account());
        // Type other clears recerf7 and recer and swaps which one is required; a click opens
        // nothing.
        run("set recertype other", "click receracct");
        assertSame(view, FormView.current());
        assertEquals("", FormHost.text(value("recerf7")) + FormHost.text(value("recer")).trim());
        assertTrue(view.isMustInput("recer"));
        assertFalse(view.isMustInput("recerf7"));
    }
}

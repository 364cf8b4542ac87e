/*
 * Drives the scf_finrepaybill edit form. The payacct and applypayacct fields fill their banks,
 * genapplypaybill toggles whether applypayacct must be input, and the two account pickers depend
 * on org and on company, filtered by the bill's currency.
 */
package kd.tmc.scf.formplugin.finrepay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormView;
import kd.tmc.scf.formplugin.JobTest;

class FinRepayBillEditTest extends JobTest {

    @Test
    void accountsGiveTheirBanksAndGenapplypaybillRequiresTheApplicantAccount() {
        FormView view = run("login O01", "new scf_finrepaybill");
        assertNull(value("org"));
        run("set payacct A01", "set applypayacct A02", "set genapplypaybill true");
        assertEquals("B01", number("paybank"));
        assertEquals("B02", number("applypaybank"));
        // Setting genapplypaybill to true makes applypayacct required. Clearing the account and
        // setting the flag to false undoes that and empties applypaybank.
        assertTrue(view.isMustInput("applypayacct"));
        run("set applypayacct \"\"", "set genapplypaybill false");
        assertNull(value("applypaybank"));
        assertFalse(view.isMustInput("applypayacct"));
    }

    @Test
    void accountPickersNeedTheirOrgAndOfferItsNormalAccountsInTheBillCurrency() {
        run("login O01", "new scf_finrepaybill", "set currency USD", "f7 payacct", "f7 applypayacct");
        // With USD set but neither org nor company, each picker gives its own tip.
        assertEquals(List.of("tip: 请先维护核心公司(实际付款公司)。", "tip: 请先维护申请公司。"), notifications());
        // Org O01 scopes payacct and company O02 scopes applypayacct. In USD, the final picks give
        // A02 and A03.
        run("set org O01", "set company O02", "f7 payacct", "pick 2", "pick 1", "f7 applypayacct", "pick 2", "pick 1");
        assertEquals("A02", number("payacct"));
        assertEquals("A03", number("applypayacct"));
        // With the currency cleared and company switched to O01, row 1 of both pickers is A01,
        // which the USD-filtered pickers did not give first.
        run("set currency \"\"", "set company O01", "f7 payacct", "pick 1", "f7 applypayacct", "pick 1");
        assertEquals("A01 A01", number("payacct") + " " + number("applypayacct"));
    }
}

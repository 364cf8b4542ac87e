/*
 * Tests the fincredit bill form. It covers the default currency, the bank and provider filled from
 * the account and funder, and a saved currency kept on reopening. It also covers the funder, bank
 * and receipt pickers.
 */
package kd.tmc.scf.formplugin.fincredit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormView;
import kd.tmc.scf.formplugin.JobTest;

class FincreditBillEditTest extends JobTest {

    @Test
    void newBillTakesOrgCurrencyAndFunderRefillsBankAndProvider() {
        // Account A02 fills applybank with B02; F01 fills its bank B01 and provider P01.
        run("login O02", "new scf_fincreditbill", "set applyacct A02", "set funder F01");
        assertEquals("USD", number("currency"));
        assertEquals("B02", number("applybank"));
        assertEquals("B01", number("funderbank"));
        assertEquals("P01", number("provider"));
        // Unlike F01, F02 leaves bank and provider empty, and clearing the account clears
        // applybank.
        run("set funder F02", "set applyacct \"\"");
        assertNull(value("funderbank"));
        assertNull(value("provider"));
        assertNull(value("applybank"));
    }

    @Test
    void savedCurrencyIsKeptOnOpening() {
        // Reopening must keep the saved USD and not reset it to a default.
        FormView view = run("login O01", "new scf_fincreditbill", "set currency USD", "op save");
        run("close", "edit scf_fincreditbill " + view.getModel().getDataEntity().getPkValue());
        assertEquals("USD", number("currency"));
    }

    @Test
    void funderPickersOfferTheOrgsFundersAndTheFundersBanks() {
        run("login O01", "new scf_fincreditbill", "set org \"\"", "f7 funder");
        assertEquals("tip: 请先维护申请公司。", notifications().get(0));
        // Under O01 each picker lists one row, so pick 2 selects nothing and pick 1 takes F01,
        // then B01.
        run("set org O01", "f7 funder", "pick 2", "pick 1", "f7 funderbank", "pick 2", "pick 1");
        assertEquals("F01", number("funder"));
        assertEquals("B01", number("funderbank"));
    }

    @Test
    void receiptPickerNeedsScftypeAndOffersUnusedReceiptsOfItsSettlement() {
        run("login O01", "new scf_fincreditbill", "f7 receipt");
        assertEquals("tip: 请先维护供应链融资类型。", notifications().get(0));
        // Only R01 is listed, so pick 2 selects nothing.
        run("set scftype FT1", "f7 receipt", "pick 2", "pick 1");
        assertEquals("R01", number("receipt"));
        // R01 is now used by the saved bill, so the second bill's picker has no row and receipt
        // stays empty.
        run("op save", "new scf_fincreditbill", "set scftype FT1", "f7 receipt", "pick 1", "close");
        assertNull(value("receipt"));
    }
}

/*
 * Drives the scf_finrecbill edit form. Its fincreditbillf7 reference copies a saved credit bill's
 * fields and locks the amount, and its account and funder fields fill dependent banks and the
 * provider. The funder picker depends on the org being set.
 */
package kd.tmc.scf.formplugin.finrec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormView;
import kd.tmc.scf.formplugin.JobTest;
import standin.FormHost;

class FinrecBillEditTest extends JobTest {

    @Test
    void fincreditBillIsCopiedAndLockedUntilCleared() {
        // This saved scf_fincreditbill, with amount 500, funder F01 and recdate 2026-01-05, is
        // what the fincreditbillf7 picker copies from.
        run("login O01", "new scf_fincreditbill", "set amount 500", "set funder F01", "set recdate 2026-01-05", "op save", "close");
        FormView view = run("new scf_finrecbill");
        assertNull(value("org"));
        run("f7 fincreditbillf7", "pick 1");
        assertEquals("O01", number("org"));
        assertEquals("F01", number("funder"));
        assertEquals("2026-01-05", FormHost.text(value("recdate")));
        assertFalse(view.isEnabled("amount"));
        // The disabled amount is changed in code to 1, and op bar_fincreditdraw then restores the
        // credit bill's 500.
        view.getModel().setValue("amount", BigDecimal.ONE);
        run("op bar_fincreditdraw");
        assertEquals("500", FormHost.text(value("amount")));
        // Clearing the reference enables amount again but keeps the copied 500.
        run("set fincreditbillf7 \"\"");
        assertTrue(view.isEnabled("amount"));
        assertEquals("500", FormHost.text(value("amount")));
    }

    @Test
    void accountAndFunderFillTheirBanksAndClearingClearsThem() {
        // A02 fills applybank B02, and F01 fills funderbank B01 and provider P01. Clearing both
        // fields empties all three.
        run("login O01", "new scf_finrecbill", "set ac_accountname A02", "set funder F01");
        assertEquals("B02", number("applybank"));
        assertEquals("B01", number("funderbank"));
        assertEquals("P01", number("provider"));
        run("set ac_accountname \"\"", "set funder \"\"");
        assertNull(value("applybank"));
        assertNull(value("funderbank"));
        assertNull(value("provider"));
    }

    @Test
    void funderPickerNeedsTheOrgAndOffersItsFunders() {
        // A new finrec bill has no org, as the first test asserts, so f7 funder gives the tip
        // until org O01 is set.
        run("login O01", "new scf_finrecbill", "f7 funder");
        assertEquals("tip: 请先维护申请公司。", notifications().get(0));
        run("set org O01", "f7 funder", "pick 2", "pick 1");
        assertEquals("F01", number("funder"));
    }
}

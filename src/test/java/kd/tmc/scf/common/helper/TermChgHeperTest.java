/*
 * Sets start date, end date and term with typed commands and checks all three together after each
 * step. The first test runs the same steps on three financing bill forms. The second covers the
 * edge cases: no term, a term set by code, and an end date that is cleared.
 */
package kd.tmc.scf.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormView;
import kd.tmc.scf.formplugin.JobTest;
import standin.FormHost;

class TermChgHeperTest extends JobTest {

    /** startdate, enddate and term as shown. */
    private static String dates() {
        // The three values are joined with single spaces, so an empty field leaves an empty slot;
        // all three empty give two blanks.
        return FormHost.text(value("startdate")) + " " + FormHost.text(value("enddate")) + " " + FormHost.text(value("term"));
    }

    @Test
    void financingFormsDeriveEnddateFromTermAndTermFromDates() {
        for (String form : List.of("scf_findebtsbill", "scf_fincreditbill", "scf_finrecbill")) {
            run("login O01", "new " + form, "set startdate 2024-01-31", "set term 1m");
            // One month from 2024-01-31 lands on 2024-02-29, the month end of a leap year.
            assertEquals("2024-01-31 2024-02-29 1m", dates(), form);
            run("set enddate 2024-03-15");
            // From 01-31 one month reaches 02-29, and 15 more days reach 03-15, so the term reads
            // 1m15d.
            assertEquals("2024-01-31 2024-03-15 1m15d", dates(), form);
            run("set startdate \"\"");
            assertEquals("  ", dates(), form);
        }
    }

    @Test
    void startdateMovesEnddateOnlyWithATermAndAMissingDateOrBadTermClearsTheOther() {
        FormView view = run("login O01", "new scf_findebtsbill", "set startdate \"\"", "set enddate 2024-05-01",
                "set startdate 2024-04-01");
        // With no term, the new start date leaves the end date alone and the term stays empty.
        assertEquals("2024-04-01 2024-05-01 ", dates());
        run("set term 2m", "set startdate 2024-06-30");
        assertEquals("2024-06-30 2024-08-30 2m", dates());
        // a value set by code skips the postback check
        view.getModel().setValue("term", "1x");
        // The bad term reaches the term handler, which clears the end date.
        assertEquals("2024-06-30  1x", dates());
        run("set enddate 2024-09-30");
        // 06-30 to 09-30 is exactly three months, so the term reads 3m.
        assertEquals("2024-06-30 2024-09-30 3m", dates());
        run("set enddate \"\"");
        assertEquals("2024-06-30  ", dates());
    }
}

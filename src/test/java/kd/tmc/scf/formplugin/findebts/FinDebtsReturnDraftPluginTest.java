/*
 * Checks the return-draft flow from the financing bill list: op beforereturndraft opens
 * scf_returndraftinfo, and btnok runs returndraft with what was typed there.
 */
package kd.tmc.scf.formplugin.findebts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import kd.tmc.scf.formplugin.JobTest;

class FinDebtsReturnDraftPluginTest extends JobTest {

    @Test
    void okWithoutDateReturnsTheDraftTodayThenTheListRefreshes() {
        run("login O01", "list scf_findebtsbill");
        assertEquals("scf_returndraftinfo", run("op beforereturndraft").getFormShowParameter().getFormId());
        String out = output("set returndraftreason 退票", "click btnok");
        // No date is typed, so returndraftdate is today at the current time, which the \d\d groups
        // match. The (?s) flag lets the trailing .* span the printed row lines.
        assertTrue(out.matches("(?s).*operation returndraft done \\{returndraftdate=" + LocalDate.now()
                + " \\d\\d:\\d\\d:\\d\\d, returndraftreason=退票}\n  rows of scf_findebtsbill.*"), out);
    }
}

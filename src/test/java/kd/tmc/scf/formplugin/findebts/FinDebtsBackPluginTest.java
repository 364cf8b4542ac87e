/*
 * Checks the back flow from the financing bill list: op dobeforeback opens scf_backreason, and
 * clicking btnok there runs the back operation with the typed reason, after which the list
 * refreshes as the last printed step.
 */
package kd.tmc.scf.formplugin.findebts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.tmc.scf.formplugin.JobTest;

class FinDebtsBackPluginTest extends JobTest {

    @Test
    void okSendsTheReasonToBackThenTheListRefreshes() {
        run("login O01", "list scf_findebtsbill");
        assertEquals("scf_backreason", run("op dobeforeback").getFormShowParameter().getFormId());
        String out = output("set reason 资料不全", "click btnok");
        assertTrue(out.contains("operation back done {backreason=资料不全}"), out);
        assertTrue(out.endsWith("operation refresh done\n"), out);
    }
}

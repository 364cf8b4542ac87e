/*
 * Checks which operations reload the fincredit list: after submit the new bill is not shown, and
 * after each of the six others it is.
 */
package kd.tmc.scf.formplugin.fincredit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.list.ListView;
import kd.tmc.scf.formplugin.JobTest;

class FincreditBillListTest extends JobTest {

    @Test
    void listedOperationsRefreshTheRowsOthersDoNot() {
        ListView list = (ListView) run("login O01", "list scf_fincreditbill");
        run("new scf_fincreditbill", "op save", "close", "op submit", "pick 1");
        assertEquals(0, list.getSelectedRows().size());
        int rows = 1;
        for (String op : List.of("confirm", "unconfirm", "cancel", "uncancel", "buyback", "unbuyback")) {
            // rows counts the bills saved so far, so pick selects the newest one; it is found only
            // if the list reloaded.
            run("new scf_fincreditbill", "op save", "close", "op " + op, "pick " + ++rows);
            assertEquals(1, list.getSelectedRows().size(), op);
        }
    }
}

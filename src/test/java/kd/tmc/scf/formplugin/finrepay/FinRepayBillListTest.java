/*
 * Checks that a repay bill saved for O02 is listed and selectable while logged in as O01, so the
 * list does not filter by the login org.
 */
package kd.tmc.scf.formplugin.finrepay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.list.ListView;
import kd.tmc.scf.formplugin.JobTest;

class FinRepayBillListTest extends JobTest {

    @Test
    void listShowsBillsOfEveryOrg() {
        run("login O01", "new scf_finrepaybill", "set org O02", "op save", "close");
        assertEquals(1, ((ListView) run("list scf_finrepaybill", "pick 1")).getSelectedRows().size());
    }
}

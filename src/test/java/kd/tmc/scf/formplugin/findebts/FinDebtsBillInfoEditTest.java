/*
 * Exercises scf_findebtsbillinfo, which is reached by selecting saved financing bills in the list
 * and running op updateinfo. bill() saves a bill and returns its key. stored() reloads that key
 * through BusinessDataServiceHelper, so the assertions check what the info form wrote back to the
 * stored bill, not what the open form shows.
 */
package kd.tmc.scf.formplugin.findebts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.scf.formplugin.JobTest;

class FinDebtsBillInfoEditTest extends JobTest {

    /** Saves a financing bill starting today; gives its id. */
    private static Object bill(String... sets) {
        run("new scf_findebtsbill");
        // The key is read before op save and later passed to stored(), so this relies on save
        // keeping the key the new record already had.
        Object id = run(sets).getModel().getDataEntity().getPkValue();
        run("op save", "close");
        return id;
    }

    private static DynamicObject stored(Object id) {
        return BusinessDataServiceHelper.loadSingle(id, "scf_findebtsbill");
    }

    @Test
    void saveWritesTheRowsBackWithTheTermRecomputed() {
        Object id = bill("set scftype FT1", "set payacct A01");
        run("list scf_findebtsbill", "pick 1", "op updateinfo", "set funder F01");
        // An end date 18 months after a start of today makes the saved term 1y6m. The funder's
        // bank B01 is written to the stored bill too.
        run("set enddate " + LocalDate.now().plusMonths(18), "op save");
        assertEquals("success: 保存成功。", notifications().get(0));
        assertEquals("1y6m", stored(id).getString("term"));
        assertEquals("B01", stored(id).getString("funderbank.number"));
    }

    @Test
    void badRowsAreToldByNumberAndNothingIsWritten() {
        Object id = bill("set scftype FT1", "set payacct A01");
        bill();
        // Row 1 first gets the funderbank picker while it has no funder, which gives the first
        // tip. It then gets funder F01 and an end date equal to today, which is not after its
        // start. Row 2, the empty bill, has its start date cleared.
        run("list scf_findebtsbill", "pick 1 2", "op updateinfo", "f7 funderbank 1", "set funder F01 1", "set enddate " + LocalDate.now() + " 1");
        run("set startdate \"\" 2", "op save");
        // The row errors arrive as one tip, one line per row number. Row 2 also lacks scftype and
        // payacct.
        assertEquals(List.of("tip: 请先维护资金方。",
                "tip: 第1行到期日必须大于开始日\n第2行供应链融类型不能为空,核心公司付款账户不能为空,到期日必须大于开始日\n"), notifications());
        // With these errors nothing is written, so the stored first bill still has no funder
        // although F01 was set on its row.
        assertNull(stored(id).get("funder"));
    }

    @Test
    void funderClearsTheRowsFunderLimitAndOrgOrScftypeClearBoth() {
        bill("set scftype FT1", "set creditlimit L01", "set orgcreditlimit L02");
        run("list scf_findebtsbill", "pick 1", "op updateinfo", "set funder F01");
        // Changing the funder clears only creditlimit; orgcreditlimit L02 survives.
        assertNull(value("creditlimit"));
        assertEquals("L02", number("orgcreditlimit"));
        for (String change : List.of("org O02", "scftype \"\"")) {
            // Both limits are set again before each change, so each case starts filled. A change
            // of org or of scftype then empties both.
            run("set creditlimit L01", "set orgcreditlimit L02", "set " + change);
            assertNull(value("creditlimit"), change);
            assertNull(value("orgcreditlimit"), change);
        }
    }
}

/*
 * Checks the financing bill list's default filter and its updateinfo action. Bills are saved
 * through the edit form, and the list is then read through selected rows and the show parameter of
 * the form that opens.
 */
package kd.tmc.scf.formplugin.findebts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormView;
import kd.bos.list.ListView;
import kd.tmc.scf.formplugin.JobTest;

class FinDebtsBillListTest extends JobTest {

    @Test
    void listShowsBillsOfEveryOrgStartingTodayUnlessQueriedWithoutDefault() {
        run("login O01", "new scf_findebtsbill", "set org O02", "op save", "close");
        run("new scf_findebtsbill", "set startdate 2020-01-01", "op save", "close");
        // Two bills exist: one for O02 starting today, and one starting 2020-01-01. The default
        // list has one row, so pick 2 selects nothing even though the O02 bill is not the login
        // org's.
        ListView list = (ListView) run("list scf_findebtsbill", "pick 2");
        assertEquals(0, list.getSelectedRows().size());
        run("pick 1");
        assertEquals(1, list.getSelectedRows().size());
        // With isquerydefault=no the default filter is dropped, so a second row exists and can be
        // picked.
        list = (ListView) run("list scf_findebtsbill isquerydefault=no", "pick 2");
        assertEquals(1, list.getSelectedRows().size());
    }

    @Test
    void updateinfoOpensTheInfoEditorWithTheSelectedSavedBills() {
        Object saved = run("login O01", "new scf_findebtsbill", "op save").getModel().getDataEntity().getPkValue();
        run("close", "new scf_findebtsbill", "set billstatus C", "op save", "close");
        run("list scf_findebtsbill", "pick 1 2", "op updateinfo");
        assertEquals("scf_findebtsbillinfo", FormView.current().getFormShowParameter().getFormId());
        // The bill saved with billstatus C was picked but is left out, so ids holds only the first
        // bill's key.
        assertEquals(List.of(saved), FormView.current().getFormShowParameter().getCustomParam("ids"));
    }
}

/*
 * Checks the list's updateinfo operation: it opens the batch editor with the saved bills that were
 * picked, and closing the editor reloads the list.
 */
package kd.tmc.scf.formplugin.apply;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormView;
import kd.bos.list.ListView;
import kd.tmc.scf.formplugin.JobTest;

class DebtsApplyBillListTest extends JobTest {

    /** Saves a new debts apply bill after the given commands; gives its id. */
    static long bill(String... commands) {
        // recerf7 is set first because the form requires it, so a bill saves with only the
        // caller's commands.
        run("new scf_debtsapplybill", "set recerf7 S01");
        FormView view = run(commands);
        run("op save", "close");
        return (Long) view.getModel().getDataEntity().getPkValue();
    }

    @Test
    void updateinfoOpensTheEditorWithTheSelectedSavedBillsAndClosingItRefreshes() {
        run("login O01");
        long saved = bill();
        bill("set billstatus C");
        FormView editor = run("list scf_debtsapplybill", "pick 1 2", "op updateinfo");
        assertEquals("scf_debtsapplybillinfo", editor.getFormShowParameter().getFormId());
        // The status C bill is left out, so only the first id is passed.
        assertEquals(List.of(saved), editor.getFormShowParameter().getCustomParam("ids"));
        long added = bill();
        // Row 3 can be picked only if the list reloaded to show the bill added while the editor
        // was open.
        ListView list = (ListView) run("close", "pick 3");
        assertEquals(added, list.getSelectedRows().get(0).getPrimaryKeyValue());
    }
}

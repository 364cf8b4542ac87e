/*
 * Covers the batch editor that updateinfo opens from the debts apply bill list. Each picked bill
 * becomes a row, and row edits follow the same funder, bank and picker rules as the bill form. On
 * save every row is validated. The rows are written back to their bills only when all of them
 * pass.
 */
package kd.tmc.scf.formplugin.apply;

import static kd.tmc.scf.formplugin.apply.DebtsApplyBillEditTest.offered;
import static kd.tmc.scf.formplugin.apply.DebtsApplyBillListTest.bill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.scf.formplugin.JobTest;
import standin.FormHost;

class DebtsApplyBillInfoEditTest extends JobTest {

    /**
     * Reloads the bill from storage, so the checks see what save wrote and not the editor's rows.
     */
    private static DynamicObject saved(long id) {
        return BusinessDataServiceHelper.loadSingle(id, "scf_debtsapplybill");
    }

    @Test
    void rowsFillTheFundersOnlyBankAndAreWrittenBackToTheirBills() {
        run("login O01");
        // Both bills are saved through the bill form; only the first gets an org.
        long first = bill("set org O01", "set scftype FT1", "set applypayacct A01");
        long second = bill("set scftype FT1", "set applypayacct A01");
        IDataModel model = run("list scf_debtsapplybill", "pick 1 2", "op updateinfo",
                "set funder F02 1", "set org O01 2", "set funder F01 2").getModel();
        assertEquals(2, model.getEntryRowCount("entryentity"));
        // F02 has two banks, so row 1 gets no bank; row 2 gets F01's only bank, B01, and its
        // provider P01.
        assertNull(model.getValue("funderbank", 0));
        assertEquals("B01 银行一 P01 资产服务方一",
                FormHost.text(model.getValue("funderbank", 1)) + " " + FormHost.text(model.getValue("provider", 1)));
        // Clearing row 1's company makes it weikai on save. Row 2 gets org O01 and company O01, so
        // it is zikai, and its half-year span gives the term 6m.
        run("set protocolno X 1", "set company \"\" 1", "set startdate 2024-01-01 2", "set enddate 2024-07-01 2", "op save");
        assertEquals(List.of("success: 保存成功。"), notifications());
        assertEquals("X weikai", saved(first).getString("protocolno") + " " + saved(first).getString("fintype"));
        assertEquals("6m zikai B01", saved(second).getString("term") + " " + saved(second).getString("fintype")
                + " " + saved(second).getDynamicObject("funderbank").getString("number"));
    }

    @Test
    void rowPickersFollowTheRowsOrgFunderAndCompany() {
        run("login O01");
        bill("set company O02");
        // The row has no org and no funder, so both row pickers are refused with tips.
        run("list scf_debtsapplybill", "pick 1", "op updateinfo", "f7 funder 1", "f7 funderbank 1");
        assertEquals(List.of("tip: 请先维护核心公司。", "tip: 请先维护资金方。"), notifications());
        run("set org O01 1", "f7 funder 1");
        assertEquals(List.of("F01"), offered());
        run("set funder F02 1", "f7 funderbank 1");
        assertEquals(List.of("B01", "B02"), offered());
        run("f7 applypayacct 1");
        // Company O02 offers only account A03.
        assertEquals(List.of("A03"), offered());
    }

    @Test
    void saveWithoutRowsOrWithBadRowsNamesThemAndWritesNothing() {
        run("login O01");
        long good = bill("set org O01", "set scftype FT1", "set applypayacct A01");
        // A bill in status C does not load into the editor, so picking it alone leaves no rows.
        bill("set billstatus C");
        bill();
        run("list scf_debtsapplybill", "pick 2", "op updateinfo", "op save");
        assertEquals(List.of("tip: 暂无数据。"), notifications());
        run("close", "pick 1 3", "op updateinfo", "set protocolno X 1",
                "set startdate 2024-01-01 2", "set enddate 2023-12-31 2", "set enddate 2024-01-01 2", "op save");
        assertEquals(List.of("tip: 到期日不能小于开始日",
                "tip: 第2行供应链融资类型不能为空,核心公司不能为空,申请公司付款账户不能为空,到期日必须大于开始日\n"), notifications());
        // Clearing row 1's end date makes it fail too. Both rows are named in one tip, each line
        // ending in a newline.
        run("set enddate \"\" 1", "op save");
        assertEquals("tip: 第1行到期日必须大于开始日\n第2行供应链融资类型不能为空,核心公司不能为空,申请公司付款账户不能为空,到期日必须大于开始日\n",
                notifications().get(2));
        // Save failed, so row 1's protocolno X was never written.
        assertEquals("", saved(good).getString("protocolno"));
    }
}

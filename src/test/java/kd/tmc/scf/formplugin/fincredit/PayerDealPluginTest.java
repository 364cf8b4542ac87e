/*
 * Tests the payer entry rows. payerother shows the name of the row's payer, whatever its type, and
 * changing the type clears it. Clicking payerother opens the picker for that type.
 */
package kd.tmc.scf.formplugin.fincredit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;
import kd.tmc.scf.formplugin.JobTest;

class PayerDealPluginTest extends JobTest {

    @Test
    void payerNameFollowsThePayerOfTheRowAndTypeClearsIt() {
        // Two rows are added; the trailing numbers in the commands are rows counted from 1.
        IDataModel model = run("login O01", "new scf_fincreditbill", "row payerentry", "row payerentry").getModel();
        run("set payer C01 1", "set payertype bos_org 2", "set payerorg O02 2");
        assertEquals("客户一", model.getValue("payerother", 0));
        // With type bos_org, payerorg fills both payer and its name.
        assertEquals("成员公司二", model.getValue("payerother", 1));
        assertEquals("O02", ((DynamicObject) model.getValue("payer", 1)).getString("number"));
        run("set payertype other 2");
        assertEquals("", model.getValue("payerother", 1));
    }

    @Test
    void clickOpensThePickerOfThePayerType() {
        FormView bill = run("login O01", "new scf_fincreditbill", "row payerentry");
        assertEquals("bd_customer", run("click payerother").getFormShowParameter().getFormId());
        run("close", "set payertype bos_org");
        assertEquals("bos_org", run("click payerother").getFormShowParameter().getFormId());
        run("close", "set payertype other");
        // Type other opens no picker, so the bill stays on top.
        assertSame(bill, run("click payerother"));
    }
}

/*
 * Checks that the fee tab, opened for a saved debts bill by entity and id parameters, shows that
 * bill's amount and currency under their labels.
 */
package kd.tmc.scf.formplugin.feedetail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormView;
import kd.tmc.scf.formplugin.JobTest;
import standin.FormHost;

class FinDebtsFeeDetailTabEditTest extends JobTest {

    @Test
    void feeTabShowsTheBillsAmountAndCurrencyUnderTheirLabels() {
        // Login O02 gives the bill the currency USD.
        FormView bill = run("login O02", "new scf_findebtsbill", "set amount 500", "op save");
        run("new scf_findebtsfeetab billentity=scf_findebtsbill billid=" + bill.getModel().getDataEntity().getPkValue());
        assertEquals("融资金额 500", value("bizamtlabel") + " " + FormHost.text(value("bizamt")));
        assertEquals("币种 USD", value("bizcurrencylabel") + " " + number("bizcurrency"));
    }
}

/*
 * Tests the fincredit bill's creditlimit picker. It offers only limits that match the funder bank,
 * org, currency and credit type. It refuses to open while any of these inputs is empty. Changing
 * any input clears the chosen limit.
 */
package kd.tmc.scf.formplugin.fincredit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.list.ListView;
import kd.tmc.scf.formplugin.JobTest;

class FincreditCreditLimitPluginTest extends JobTest {

    @Test
    void pickerOffersTheFunderBankLimitsOfOrgCurrencyAndCreditType() {
        run("login O01", "new scf_fincreditbill", "set amount 100", "set funder F01", "set scftype FT1");
        // Only L01 matches, so pick 2 selects nothing.
        run("f7 creditlimit", "pick 2", "pick 1");
        assertEquals("L01", number("creditlimit"));
    }

    @Test
    void pickerIsRefusedUntilCurrencyAmountFunderbankAndScftypeAreFilled() {
        run("login O01");
        for (String field : List.of("currency", "amount", "funderbank", "scftype")) {
            run("new scf_fincreditbill", "set amount 100", "set funder F01", "set scftype FT1");
            // A refused picker leaves the bill on top instead of a list.
            assertFalse(run("set " + field + " \"\"", "f7 creditlimit") instanceof ListView, field);
        }
    }

    @Test
    void changingAnInputOfTheLimitClearsIt() {
        run("login O01", "new scf_fincreditbill");
        for (String change : List.of("funderbank B02", "org O02", "scftype FT1", "amount 5", "currency USD")) {
            run("set creditlimit L01", "set " + change);
            assertNull(value("creditlimit"), change);
        }
    }
}

/*
 * Checks that a funder marked as provider is refused on save with a tip until its provider is set,
 * while a plain funder saves as it is.
 */
package kd.tmc.scf.formplugin.basedata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.scf.formplugin.JobTest;

class ScfFunderEditTest extends JobTest {

    /**
     * Gives null when the record was never written.
     */
    private static Object stored(FormView view) {
        return BusinessDataServiceHelper.loadSingle(view.getModel().getDataEntity().getPkValue(), "scf_funder");
    }

    @Test
    void providerFunderIsSavedOnlyWithItsProvider() {
        FormView view = run("login O01", "new scf_funder", "set isprovider true", "op save");
        assertEquals(List.of("tip: 请先维护资产服务方。"), notifications());
        assertNull(stored(view));
        run("set scfprovider P01", "op save");
        assertNotNull(stored(view));
        assertNotNull(stored(run("new scf_funder", "op save")));
    }
}

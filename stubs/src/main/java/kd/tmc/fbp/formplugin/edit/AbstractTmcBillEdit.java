// Stand-in for the common treasury module (kd.tmc.fbp), written for this project's plug-ins.
package kd.tmc.fbp.formplugin.edit;

import kd.bos.bill.AbstractBillPlugIn;

/**
 * Base of the treasury bill edit plug-ins.
 */
public abstract class AbstractTmcBillEdit extends AbstractBillPlugIn {
}

// Stand-in for the common treasury module (kd.tmc.fbp), written for this project's plug-ins.
package kd.tmc.fbp.formplugin.list;

import kd.bos.base.AbstractBasePlugIn;

/**
 * Base of the treasury base-data plug-ins.
 */
public abstract class AbstractTmcDataBaseList extends AbstractBasePlugIn {
}

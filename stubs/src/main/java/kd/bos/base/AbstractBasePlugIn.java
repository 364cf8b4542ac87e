// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.base;

import kd.bos.bill.AbstractBillPlugIn;

/** A base data form's plug-in. */
public abstract class AbstractBasePlugIn extends AbstractBillPlugIn {
}

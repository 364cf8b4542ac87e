// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

/** A bill form's plug-in. */
public abstract class AbstractBillPlugIn extends AbstractFormPlugin {
}

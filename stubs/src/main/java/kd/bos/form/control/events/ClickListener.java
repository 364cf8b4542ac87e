// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {

    void click(EventObject evt);
}

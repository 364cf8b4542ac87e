// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent evt);
}

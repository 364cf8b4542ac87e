// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.form;

public enum ShowType {
    Modal, NonModal
}

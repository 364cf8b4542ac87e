// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.exception;

/** A business error: the host shows its message to the user. */
public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}

// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.dataentity.resource;

/** Gives the text as written (no other languages here), formatting %s with the arguments. */
public class ResManager {

    public static String loadKDString(String text, String id, String project, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}

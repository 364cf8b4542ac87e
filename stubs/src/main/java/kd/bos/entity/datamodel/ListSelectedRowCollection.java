// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
}

// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.dataentity;

import java.util.LinkedHashMap;
import java.util.Map;

/** The variables an operation is run with. */
public class OperateOption {

    private final Map<String, String> variables = new LinkedHashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public Map<String, String> getVariables() {
        return variables;
    }
}

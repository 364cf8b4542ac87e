package kd.tmc.scf.formplugin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import standin.FormHost;

/**
 * Runs the jobs as a user does from the start: the base data script, then typed commands, the
 * forms opened by the host stand-in with the plug-ins their metadata names.
 */
public abstract class JobTest {

    @BeforeEach
    void loadBaseData() throws IOException {
        FormHost.reset();
        FormHost.load(Path.of("stubs/basedata.txt"));
    }

    /** Runs typed commands; gives the form or list left on top. */
    protected static FormView run(String... commands) {
        for (String command : commands) {
            FormHost.run(command);
        }
        return FormView.current();
    }

    /** Runs typed commands; gives what the host printed (operation variables show only there). */
    protected static String output(String... commands) {
        PrintStream console = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            run(commands);
        } finally {
            System.setOut(console);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    protected static Object value(String field) {
        return FormView.current().getModel().getValue(field);
    }

    /** The number of the record a reference field points at, or null. */
    protected static String number(String field) {
        DynamicObject object = (DynamicObject) value(field);
        return object == null ? null : object.getString("number");
    }

    protected static long id(String entity, String number) {
        return BusinessDataServiceHelper.findId(entity, number);
    }

    protected static List<String> notifications() {
        return FormView.current().getNotifications();
    }
}

// Stand-in for the host platform's user interface: the start of this project.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Reads one command a line (from the files named as arguments, then standard input; '#' starts a
 * comment) and prints what the platform would show. Commands: login ORG | new FORM [k=v ...] |
 * edit FORM ID | list FORM [k=v ...] | set FIELD TEXT [ROW] | row ENTRY | click KEY | f7 FIELD [ROW] |
 * pick N... | op KEY | close | show. TEXT is one word or "quoted"; "" clears; ROW and N count from 1.
 */
public final class FormHost {

    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private static boolean quiet;
    private static Long org;

    private FormHost() {
    }

    public static void main(String[] args) throws IOException {
        System.setOut(new PrintStream(System.out, true, StandardCharsets.UTF_8));
        for (String file : args) {
            load(Path.of(file));
        }
        print("ready: login, new, edit, list, set, row, click, f7, pick, op, close, show");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            run(line);
        }
    }

    /** Runs a command file showing only its errors, as the start does with the base data. */
    public static void load(Path file) throws IOException {
        quiet = true;
        try {
            Files.readAllLines(file, StandardCharsets.UTF_8).forEach(FormHost::run);
        } finally {
            quiet = false;
        }
    }

    /** Empties the store and closes every form. */
    public static void reset() {
        BusinessDataServiceHelper.reset();
        FormView.closeAll();
        org = null;
    }

    public static Long currentOrg() {
        return org;
    }

    public static void print(String line) {
        if (!quiet) {
            System.out.println(line);
        }
    }

    /** Runs one command; a business error is shown, not thrown. */
    public static void run(String line) {
        String command = line.strip();
        if (command.isEmpty() || command.startsWith("#")) {
            return;
        }
        try {
            execute(command);
        } catch (KDBizException e) {
            System.out.println("error: " + e.getMessage());
        } catch (RuntimeException e) {
            System.out.println("error: " + e);
        }
    }

    private static void execute(String command) {
        List<String> words = new ArrayList<>();
        Matcher m = TOKEN.matcher(command);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        FormView view = FormView.current();
        String name = words.size() > 1 ? words.get(1) : null;
        switch (words.get(0).toLowerCase()) {
            case "login":
                org = BusinessDataServiceHelper.findId("bos_org", name);
                print("logged in to org #" + org);
                break;
            case "new":
            case "edit":
            case "list":
                FormShowParameter parameter = "list".equals(words.get(0)) ? new ListShowParameter() : new BillShowParameter();
                parameter.setFormId(name);
                for (String word : words.subList(2, words.size())) {
                    if ("edit".equals(words.get(0))) {
                        ((BillShowParameter) parameter).setPkId(Long.valueOf(word));
                    } else {
                        parameter.setCustomParam(word.substring(0, word.indexOf('=')), word.substring(word.indexOf('=') + 1));
                    }
                }
                FormView.open(parameter);
                break;
            case "set":
                set(view, name, words.get(2), words.size() > 3 ? Integer.parseInt(words.get(3)) - 1 : -1);
                break;
            case "row":
                int row = view.getModel().createNewEntryRow(name);
                view.getModel().setEntryCurrentRowIndex(name, row);
                print("  " + name + " row " + (row + 1));
                break;
            case "f7":
                if (words.size() > 2) {
                    focus(view.getModel(), name, Integer.parseInt(words.get(2)) - 1);
                }
                view.getControl(name).click();
                break;
            case "click":
                view.getControl(name).click();
                break;
            case "pick":
                ((ListView) view).pick(words.subList(1, words.size()).stream().map(Integer::valueOf).toList());
                break;
            case "op":
                view.invokeOperation(name);
                break;
            case "close":
                view.close();
                break;
            case "show":
                view.show();
                break;
            default:
                throw new KDBizException("unknown command " + words.get(0));
        }
    }

    /** Types into a field: BeforeFieldPostBack first, then the converted value is set. */
    private static void set(FormView view, String field, String text, int row) {
        IDataModel model = view.getModel();
        DynamicProperty property = model.getDataEntityType().findProperty(field);
        if (property == null) {
            throw new KDBizException("no field " + field);
        }
        row = focus(model, field, row);
        if (!view.isEnabled(field)) {
            print("  " + field + " is locked");
            return;
        }
        BeforeFieldPostBackEvent e = new BeforeFieldPostBackEvent(view.getControl(field),
                text.isEmpty() && !"text".equals(property.getKind()) ? null : text);
        view.fire(p -> p.beforeFieldPostBack(e));
        if (e.isCancel()) {
            print("  " + field + " refused");
            return;
        }
        String entry = model.getDataEntityType().entryOf(field);
        DynamicObject holder = entry == null ? model.getDataEntity() : model.getEntryRowEntity(entry, row);
        model.setValue(field, property.fromText(text, holder), row);
    }

    /** Makes the row current when the field is in an entry; gives the row used. */
    private static int focus(IDataModel model, String field, int row) {
        String entry = model.getDataEntityType().entryOf(field);
        if (entry == null) {
            return -1;
        }
        int index = row >= 0 ? row : model.getEntryCurrentRowIndex(entry);
        model.setEntryCurrentRowIndex(entry, index);
        return index;
    }

    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new KDBizException("not a date: " + text);
        }
    }

    /** How a value is shown: a record by number and name, a date as yyyy-MM-dd. */
    public static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) value;
            if (object.get("fbasedataid") != null) {
                return text(object.get("fbasedataid"));
            }
            String label = (text(object.get("number")) + " " + text(object.get("billno")) + " " + text(object.get("name"))).trim();
            return label.isEmpty() ? "#" + object.getPkValue() : label.replaceAll(" +", " ");
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(FormHost::text).collect(Collectors.joining(",", "[", "]"));
        }
        return value.toString();
    }

    /** A row's filled values, "field=value" a field. */
    public static String values(DynamicObject row) {
        List<String> values = new ArrayList<>();
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            String value = text(row.get(property.getName()));
            if (!value.isBlank() && !"id".equals(property.getName())) {
                values.add(property.getName() + "=" + value);
            }
        }
        return String.join(" ", values);
    }

    /** Whether two values are the same: records by id, numbers by value. */
    public static boolean same(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        b = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return a.equals(b) || a.toString().equals(b.toString());
    }
}

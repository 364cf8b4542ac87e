// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import standin.FormHost;

/**
 * A filter evaluated in memory. Chains read left to right: a.and(b).or(c) is (a and b) or c. A
 * path through an entry or multi-reference matches when any row matches; a path with no row is
 * null.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> chain = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        chain.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        chain.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public QFilter recombine() {
        return this;
    }

    /**
     * The filter is checked against each stored record in memory here, whereas the platform turns
     * filters into a database query.
     */
    public boolean test(DynamicObject object) {
        List<Object> found = new ArrayList<>();
        collect(object, property.toLowerCase().split("\\."), 0, found);
        if (found.isEmpty()) {
            found.add(null);
        }
        boolean result = found.stream().anyMatch(this::compare);
        for (Object[] link : chain) {
            boolean next = ((QFilter) link[1]).test(object);
            result = "and".equals(link[0]) ? result && next : result || next;
        }
        return result;
    }

    private static void collect(Object current, String[] path, int index, List<Object> found) {
        if (current instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) current).forEach(row -> collect(row, path, index, found));
        } else if (index == path.length || current == null) {
            found.add(current instanceof DynamicObject ? ((DynamicObject) current).getPkValue() : current);
        } else if (current instanceof DynamicObject) {
            collect(((DynamicObject) current).get(path[index]), path, index + 1, found);
        }
    }

    private boolean compare(Object actual) {
        switch (cp) {
            case "=":
                return FormHost.same(actual, value);
            case "!=":
                return !FormHost.same(actual, value);
            case "in":
                return values().stream().anyMatch(v -> FormHost.same(actual, v));
            case "not in":
                return values().stream().noneMatch(v -> FormHost.same(actual, v));
            case "is null":
                return actual == null;
            case "is not null":
                return actual != null;
            // Only equality, in and null operators are known here; others the platform accepts,
            // such as > or like, throw instead.
            default:
                throw new IllegalArgumentException("operator " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + (cp.contains("null") ? "" : " " + (value == null ? "null" : FormHost.text(value))));
        for (Object[] link : chain) {
            text.append(' ').append(link[0]).append(" (").append(link[1]).append(')');
        }
        return text.toString();
    }
}

// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

/**
 * The in-memory store: saved records by entity and id, ids from one sequence. Loads give copies;
 * the fields argument of a load is not used (whole records are given).
 */
public class BusinessDataServiceHelper {

    private static final Map<String, Map<Long, DynamicObject>> DATA = new HashMap<>();
    private static long sequence;

    public static void reset() {
        DATA.clear();
        sequence = 0;
    }

    public static long nextId() {
        return ++sequence;
    }

    /** A new record of the entity with a fresh id and its metadata defaults. */
    public static DynamicObject newDynamicObject(String entity) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        if (type == null) {
            throw new KDBizException("no metadata for " + entity);
        }
        return create(type);
    }

    public static DynamicObject create(DynamicObjectType type) {
        DynamicObject object = new DynamicObject(type);
        object.set("id", nextId());
        for (IDataEntityProperty item : type.getProperties()) {
            DynamicProperty property = (DynamicProperty) item;
            if (property.getDefaultText() != null || "text".equals(property.getKind())) {
                object.set(property.getName(), property.fromText(property.getDefaultText(), object));
            }
        }
        return object;
    }

    public static void save(DynamicObject object) {
        DATA.computeIfAbsent(object.getDataEntityType().getName(), k -> new LinkedHashMap<>())
                .put(((Number) object.getPkValue()).longValue(), object.copy(false));
    }

    /** The stored record itself (read only), or null. */
    public static DynamicObject find(String entity, Object pk) {
        if (entity == null || !(pk instanceof Number)) {
            return null;
        }
        return DATA.getOrDefault(entity.toLowerCase(), Map.of()).get(((Number) pk).longValue());
    }

    /** The stored records of the entity that every filter keeps (read only). */
    public static List<DynamicObject> query(String entity, Collection<QFilter> filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject object : DATA.getOrDefault(entity.toLowerCase(), Map.of()).values()) {
            if (filters.stream().allMatch(f -> f.test(object))) {
                found.add(object);
            }
        }
        return found;
    }

    /** The id of the entity's record with this number, or with this id. */
    public static Long findId(String entity, String text) {
        for (DynamicObject object : query(entity, List.of())) {
            if (text.equals(object.get("number")) || text.equals(String.valueOf(object.getPkValue()))) {
                return (Long) object.getPkValue();
            }
        }
        throw new KDBizException("no " + entity + " " + text);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject object = find(entity, pk);
        return object == null ? null : object.copy(false);
    }

    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        DynamicObject[] found = load(entity, fields, filters);
        return found.length == 0 ? null : found[0];
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return query(entity, Arrays.asList(filters)).stream().map(o -> o.copy(false)).toArray(DynamicObject[]::new);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return Arrays.stream(pks).map(pk -> loadSingle(pk, type.getName())).filter(Objects::nonNull).toArray(DynamicObject[]::new);
    }
}

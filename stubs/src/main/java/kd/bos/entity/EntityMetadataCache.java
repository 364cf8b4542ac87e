// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.entity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Reads metadata/&lt;entity&gt;.properties from the classpath: "plugins", "listplugins", "filters"
 * (path or path=default, comma separated) and one line a field, "name=kind [target] [default]",
 * entry fields as "entry.name=...". Keys are matched ignoring case.
 */
public class EntityMetadataCache {

    private static final Map<String, MainEntityType> CACHE = new HashMap<>();

    /** The entity's type, or null when no metadata names it. */
    public static MainEntityType getDataEntityType(String name) {
        return name == null ? null : CACHE.computeIfAbsent(name.toLowerCase(), EntityMetadataCache::read);
    }

    private static MainEntityType read(String name) {
        InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + name + ".properties");
        if (in == null) {
            return null;
        }
        MainEntityType type = new MainEntityType(name);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                int eq = line.indexOf('=');
                if (line.isEmpty() || line.startsWith("#") || eq < 0) {
                    continue;
                }
                String key = line.substring(0, eq).trim().toLowerCase();
                String value = line.substring(eq + 1).trim();
                switch (key) {
                    case "plugins":
                        type.getPlugins().addAll(split(value));
                        break;
                    case "listplugins":
                        type.getListPlugins().addAll(split(value));
                        break;
                    case "filters":
                        for (String column : split(value)) {
                            int at = column.indexOf('=');
                            type.getFilters().put(at < 0 ? column : column.substring(0, at), at < 0 ? "" : column.substring(at + 1));
                        }
                        break;
                    default:
                        addField(type, key, value.split("\\s+"));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return type;
    }

    private static void addField(MainEntityType type, String key, String[] words) {
        int dot = key.indexOf('.');
        DynamicObjectType owner = dot < 0 ? type : type.getProperty(key.substring(0, dot)).getItemType();
        String kind = words[0];
        boolean reference = kind.endsWith("basedata");
        int next = reference ? 2 : 1;
        DynamicProperty property = new DynamicProperty(key.substring(dot + 1), kind, reference ? words[1] : null,
                words.length > next ? words[next] : null);
        if (property.hasRows()) {
            property.setItemType(new DynamicObjectType(key));
        }
        if ("mulbasedata".equals(kind)) {
            property.getItemType().addProperty(new DynamicProperty("fbasedataid", "basedata", words[1], null));
        }
        owner.addProperty(property);
    }

    private static List<String> split(String value) {
        return Arrays.stream(value.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList();
    }
}

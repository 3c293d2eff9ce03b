/*
 * Stand-in for the Bukkit server API: a live view of one map in a YAML tree, read and written by
 * dotted paths.
 */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    private final String name;
    protected Map<String, Object> map;

    public ConfigurationSection(String name, Map<String, Object> map) {
        this.name = name;
        this.map = map;
    }

    public String getName() {
        return name;
    }

    /**
     * The map at the path, made on the way when create is set; null when a part is missing.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> parent(String[] keys, boolean create) {
        Map<String, Object> at = map;
        for (int i = 0; i < keys.length - 1 && at != null; i++) {
            Object next = at.get(keys[i]);
            if (!(next instanceof Map) && create) {
                next = new LinkedHashMap<String, Object>();
                at.put(keys[i], next);
            }
            at = next instanceof Map ? (Map<String, Object>) next : null;
        }
        return at;
    }

    public Object get(String path) {
        String[] keys = path.split("\\.");
        Map<String, Object> at = parent(keys, false);
        return at == null ? null : at.get(keys[keys.length - 1]);
    }

    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        if (value == null) {
            Map<String, Object> at = parent(keys, false);
            if (at != null) at.remove(keys[keys.length - 1]);
        } else {
            parent(keys, true).put(keys[keys.length - 1], value);
        }
    }

    /**
     * Any value as text, a section included; null only when the path is absent.
     */
    public String getString(String path) {
        // A section gives its map's text, such as {message=[O], delay=5}; Bukkit gives the section
        // object's own text.
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object item : (List<?>) value) list.add(String.valueOf(item));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        // The name is the whole path given; Bukkit's getName gives only the last key.
        return value instanceof Map ? new ConfigurationSection(path, (Map<String, Object>) value) : null;
    }

    public Set<String> getKeys(boolean deep) {
        // deep is ignored, giving only the top keys; Bukkit's getKeys(true) also lists nested
        // paths.
        return new LinkedHashSet<>(map.keySet());
    }
}

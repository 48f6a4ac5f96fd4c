// Stand-in for Paper's FileConfiguration: a YAML file read through snakeyaml, with the jar's
// config.yml as its defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private final Object values;
    private final Object defaults;

    public FileConfiguration(File file, URL defaults) {
        try {
            // An unreadable file or malformed YAML throws here. Bukkit's
            // YamlConfiguration.loadConfiguration logs that error and returns an empty
            // configuration instead.
            this.values = file.exists() ? read(file.toURI().toURL()) : null;
            this.defaults = defaults != null ? read(defaults) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Object read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new Yaml().load(in);
        }
    }

    private Object get(String path) {
        Object value = find(values, path);
        return value != null ? value : find(defaults, path);
    }

    private static Object find(Object node, String path) {
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) return null;
            node = map.get(part);
        }
        return node;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number number ? number.longValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }
}

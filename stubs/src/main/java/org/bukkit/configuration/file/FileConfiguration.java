package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Stand-in for Bukkit's FileConfiguration: a YAML file read and written with snakeyaml. */
public class FileConfiguration extends ConfigurationSection {
    public FileConfiguration() {
        super(new LinkedHashMap<>());
    }

    public void load(File file) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            Object data = new Yaml().load(reader);
            map.clear();
            // If the top level is not a map, this stub leaves the section empty; Bukkit's
            // YamlConfiguration throws InvalidConfigurationException.
            if (data instanceof Map) {
                map.putAll(textKeys((Map<?, ?>) data));
            }
        }
    }

    /** YAML reads a key such as 1 as a number; paths name keys as text. */
    private static Map<String, Object> textKeys(Map<?, ?> data) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : data.entrySet()) {
            Object value = e.getValue();
            result.put(String.valueOf(e.getKey()), value instanceof Map ? textKeys((Map<?, ?>) value) : value);
        }
        return result;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(map, writer);
        }
    }
}

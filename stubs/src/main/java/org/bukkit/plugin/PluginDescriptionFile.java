/* Stand-in for the Bukkit server API: what a plugin's plugin.yml declares. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

    private final Map<String, Object> yml;

    public PluginDescriptionFile(InputStream stream) {
        // Missing keys are not checked here, unlike Bukkit, which throws
        // InvalidDescriptionException.
        yml = new Yaml().load(stream);
    }

    public String getName() {
        return (String) yml.get("name");
    }

    public String getMain() {
        return (String) yml.get("main");
    }

    public String getVersion() {
        return String.valueOf(yml.get("version"));
    }

    public Set<String> getCommands() {
        return ((Map<String, ?>) yml.getOrDefault("commands", Map.of())).keySet();
    }
}

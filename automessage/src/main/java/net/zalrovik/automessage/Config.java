/*
 * Loads messages.yml and config.yml from the plugin data folder into two YamlConfiguration
 * objects, copying the bundled resource first when a file is missing. Every accessor takes a
 * selector string: "config" picks config.yml and any other value picks messages.yml. loadConfig
 * must run after AutoMessage has set its instance and before any getter, because the
 * configurations are null until then. Writes go through setString, which saves the selected file
 * at once.
 */
package net.zalrovik.automessage;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public class Config {

    public static YamlConfiguration messages_yml;
    private static YamlConfiguration config_yml;
    private static AutoMessage autoMessage;
    public static File messages_file;
    public static File config_file;

    /**
     * Each call replaces both configuration objects with fresh copies read from disk, so anything
     * set directly on the old objects without saving is dropped.
     */
    public static void loadConfig() {
        try {
            autoMessage = AutoMessage.getInstance();
            messages_file = new File(autoMessage.getDataFolder() + "/messages.yml");
            config_file = new File(autoMessage.getDataFolder() + "/config.yml");

            if (!messages_file.exists()) {
                // saveResource with replace false copies the file out of the plugin jar without
                // overwriting an existing one.
                autoMessage.saveResource("messages.yml", false);
            }
            if (!config_file.exists()) {
                autoMessage.saveResource("config.yml", false);
            }

            messages_yml = new YamlConfiguration();
            config_yml = new YamlConfiguration();

            messages_yml.load(messages_file);
            config_yml.load(config_file);
        } catch (IOException | InvalidConfigurationException e) {
            // A read or parse failure leaves the objects created above without that file's values,
            // and config.yml is not read at all if messages.yml fails.
            autoMessage.sendErrorLog(e);
            e.printStackTrace();
        }
    }

    public static synchronized String getString(String key, String file) {
        YamlConfiguration config = file.equals("config") ? config_yml : messages_yml;
        return config.getString(key);
    }

    public static List<String> getStringList(String key, String file) {
        YamlConfiguration config = file.equals("config") ? config_yml : messages_yml;
        return config.getStringList(key);
    }

    /**
     * Every set rewrites the whole file on disk immediately. Synchronized with getString, as the
     * update check and OnTick run off the main thread.
     */
    public static synchronized void setString(String key, Object value, String file) {
        YamlConfiguration config = file.equals("config") ? config_yml : messages_yml;
        config.set(key, value);
        saveFile(file);
    }

    /**
     * Uses the same selector rule as the getters; a failed save is reported and printed, not
     * thrown.
     */
    public static void saveFile(String yml) {
        YamlConfiguration config = yml.equals("config") ? config_yml : messages_yml;
        File file = yml.equals("config") ? config_file : messages_file;
        try {
            config.save(file);
        } catch (IOException e) {
            autoMessage.sendErrorLog(e);
            e.printStackTrace();
        }
    }
}

/* Stand-in for the Bukkit server API: the base of a plugin's main class, set up by the Server. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {

    private Server server;
    private PluginDescriptionFile description;
    private File data_folder;
    private Logger logger;

    /**
     * Called by the Server before onEnable; the log goes to the server's output, one line each.
     */
    public final void init(Server server, PluginDescriptionFile description) {
        this.server = server;
        this.description = description;
        data_folder = new File(server.getFolder(), "plugins/" + description.getName());
        logger = new Logger(description.getName(), null) {
            @Override
            public void log(LogRecord record) {
                server.print("[" + getName() + "] " + record.getMessage());
            }
        };
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public File getDataFolder() {
        return data_folder;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Copies a file bundled with the plugin into its data folder.
     */
    public void saveResource(String name, boolean replace) {
        File file = new File(data_folder, name);
        // Returns silently here, unlike Bukkit, which logs a warning that the file already exists.
        if (file.exists() && !replace) return;
        file.getParentFile().mkdirs();
        // A resource that cannot be found is not checked here, unlike Bukkit, which throws
        // IllegalArgumentException.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

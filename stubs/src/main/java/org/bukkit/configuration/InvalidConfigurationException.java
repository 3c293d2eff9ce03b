/* Stand-in for the Bukkit server API: a file that isn't a YAML map. */
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message) {
        super(message);
    }
}

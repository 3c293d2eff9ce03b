/*
 * Handles the plugin's command. Exactly one argument equal to reload, in any case, reloads and
 * confirms; anything else, including no arguments or extra ones, gets the usage line.
 */
package net.zalrovik.automessage.commands;

import net.zalrovik.automessage.AutoMessage;
import net.zalrovik.automessage.utils.Language;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /automessage reload rereads both files; anything else gets the usage text.
 */
public class Reload implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            AutoMessage.getInstance().reload();
            sender.sendMessage(Language.getString("reload"));
        } else {
            sender.sendMessage(Language.getString("usage"));
        }
        // Always true, so the server adds no usage text of its own.
        return true;
    }
}

/*
 * Contract for plot subcommands: a name to match, command execution, and tab completion.
 */
package de.ixririx.plots.cmd;

import java.util.Comparator;
import java.util.List;

import org.bukkit.command.CommandSender;

public interface IExecutable {

	/**
	 * Orders commands alphabetically by name, ignoring case.
	 */
	public static final Comparator<IExecutable> COMMAND_SORTER = (o1, o2) -> {
		String name1 = o1.getCommand();
		String name2 = o2.getCommand();
		return name1.compareToIgnoreCase(name2);
	};

	public String getCommand();

	/**
	 * True when the typed name equals getCommand, ignoring case.
	 */
	public default boolean acceptCommand(String name) {
		return getCommand().equalsIgnoreCase(name);
	}

	public boolean onCommand(CommandSender sender, String args[], String alias);

	public List<String> onTabComplete(CommandSender sender, String args[]);

}

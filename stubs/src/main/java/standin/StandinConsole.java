package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.CommandSender;

/**
 * Stand-in server (not the game server's code): the console, named CONSOLE, allowed everything;
 * keeps the messages sent to it.
 */
public final class StandinConsole implements CommandSender {
	private final StandinServer server;
	private final List<String> messages = new CopyOnWriteArrayList<>();

	StandinConsole(StandinServer server) {
		this.server = server;
	}

	@Override
	public String getName() {
		return "CONSOLE";
	}

	@Override
	public void sendMessage(String message) {
		messages.add(message);
		server.printMessage(getName(), message);
	}

	/** The messages sent so far (a live list; clear() empties it). */
	public List<String> getMessages() {
		return messages;
	}

	@Override
	public boolean hasPermission(String permission) {
		return true;
	}

	@Override
	public boolean isOp() {
		return true;
	}
}

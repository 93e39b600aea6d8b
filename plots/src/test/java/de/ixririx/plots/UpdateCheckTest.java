/*
 * Checks that enabling Plots logs whether the version set on UPDATES is newer, and that a joining
 * player is told of it only when holding plots.update_check. restart runs the enable path again on
 * the shared SERVER and waits for the console report. The finally block sets the version back to
 * 1.0.0 so that later tests see no update.
 */
package de.ixririx.plots;

import static de.ixririx.plots.TestServer.PLOTS;
import static de.ixririx.plots.TestServer.SERVER;
import static de.ixririx.plots.TestServer.UPDATES;
import static de.ixririx.plots.TestServer.player;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class UpdateCheckTest {

	/** Enables Plots again, as a server start does, and gives the console's messages. */
	private static List<String> restart() throws InterruptedException {
		SERVER.disablePlugin(PLOTS);
		// Cleared first so that a report left from an earlier enable cannot satisfy the wait or
		// the assertions.
		SERVER.getConsole().getMessages().clear();
		SERVER.enablePlugins();
		SERVER.tick(1);
		// Waits up to 300 rounds of 10 ms, about three seconds, for a line containing "pdate".
		// Both "Update available" and "No update available" contain it.
		for (int i = 0; i < 300 && SERVER.getConsole().getMessages().stream().noneMatch(m -> m.contains("pdate")); i++) {
			Thread.sleep(10);
		}
		return SERVER.getConsole().getMessages();
	}

	@Test
	void enableReportsANewerVersionAndJoiningPlayersAreTold() throws InterruptedException {
		try {
			UPDATES.setVersion("9.1.0");
			assertTrue(restart().stream().anyMatch(m -> m.contains("Update available: 9.1.0")));
			StandinPlayer p = player("ute", "plots.update_check");
			// Removing and re-adding the player runs the join path again with an empty message
			// list.
			SERVER.removePlayer(p);
			p.getMessages().clear();
			SERVER.addPlayer("ute");
			assertTrue(p.getMessages().stream().anyMatch(m -> m.contains("9.1.0")), p.getMessages()::toString);
			StandinPlayer other = player("udo");
			SERVER.removePlayer(other);
			other.getMessages().clear();
			SERVER.addPlayer("udo");
			assertTrue(other.getMessages().isEmpty());
			UPDATES.setVersion("1.0.0");
			assertTrue(restart().stream().anyMatch(m -> m.contains("No update available")));
		} finally {
			UPDATES.setVersion("1.0.0");
		}
	}
}

package standin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import de.ixririx.plots.TestServer;

/**
 * The stand-in server's console runs lines on the shared test server (Plots loaded from the class
 * path) and prints the messages and completions.
 */
class ConsoleTest {

	@Test
	void runsCommandsAndCompletions() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8);
		String input = String.join("\n",
				"# a comment",
				"join consoletester world 10 65 10",
				"consoletester: /plot version",
				"tab consoletester: /plot ver",
				"nonsense",
				"stop",
				"consoletester: /plot help");
		try {
			Console.run(TestServer.SERVER, new BufferedReader(new StringReader(input)), out);
		} finally {
			StandinPlayer p = TestServer.SERVER.getPlayer("consoletester");
			if (p != null) {
				TestServer.SERVER.removePlayer(p);
			}
		}
		String text = bytes.toString(StandardCharsets.UTF_8);

		assertTrue(text.contains("> consoletester: /plot version"), text);
		assertTrue(text.contains("[consoletester] ") && text.contains("Current version: 1.0.0"), text);
		assertTrue(text.contains("tab [version]"), text);
		assertTrue(text.contains("error: unknown line"), text);
		assertTrue(!text.contains("/plot help") && !text.contains("a comment"), text);
	}
}

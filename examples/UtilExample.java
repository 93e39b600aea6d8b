/*
 * Runs util helpers in turn and prints each result: a Mather chain from 12.5, a Chain after one
 * add and one remove, a NonNullSet from a list with a repeated name, and a stream of its names
 * starting with world_.
 */
import de.ixririx.util.Mather;
import de.ixririx.util.StreamUtil;
import de.ixririx.util.chain.Chain;
import de.ixririx.util.set.NonNullSet;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Uses the util library of the plug-in jar: java -cp plots/target/plots-1.0.0.jar examples/UtilExample.java
 */
public class UtilExample {

	public static void main(String[] args) {
		// The condition given to subtractIf always returns true.
		Mather price = Mather.get(12.5).multiply(4).subtractIf(10, () -> true);
		System.out.println("Mather: (12.5 * 4) - 10 = " + price.getAsDouble());
		Chain<String> chain = new Chain<>(List.of("north", "east", "south"));
		chain.add("west");
		chain.remove("east");
		System.out.println("Chain: " + chain.stream().collect(Collectors.joining(", ")) + " (" + chain.size() + " elements)");
		NonNullSet<String> worlds = new NonNullSet<>(List.of("world", "world_nether", "world"));
		System.out.println("NonNullSet: " + worlds.size() + " worlds");
		try {
			// The refusal message prints only if add throws NullPointerException for null.
			worlds.add(null);
		} catch (NullPointerException e) {
			System.out.println("NonNullSet: null refused");
		}
		System.out.println("StreamUtil: " + StreamUtil.stream(worlds).filter(w -> w.startsWith("world_")).collect(Collectors.toList()));
	}
}

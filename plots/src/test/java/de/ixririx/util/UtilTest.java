/*
 * Covers Mather's chained arithmetic and its flag-dependent equality, Chain's removal, snapshot
 * iteration, cloning and streams, and NonNullSet's refusal of null both when built and when
 * adding.
 */
package de.ixririx.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixririx.util.chain.Chain;
import de.ixririx.util.set.NonNullSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class UtilTest {

	@Test
	void matherComputesAndComparesWithItsFlag() {
		// 10 + 5 = 15. The subtraction is skipped because its condition is false. Times 2 gives
		// 30, and division by 4 applies because its condition is true, giving 7.5. As a long this
		// becomes 7.
		Mather m = Mather.get(10L).add(5).subtractIf(3, () -> false).multiply(2).divideIf(() -> 4, () -> true);
		assertEquals(7.5, m.getAsDouble());
		assertEquals(7L, m.getAsLong());
		// Equality depends on the second argument: 2.0 with false equals 2L, while 2.0 without it
		// does not.
		assertEquals(Mather.get(2.0, false), Mather.get(2L));
		assertNotEquals(Mather.get(2.0), Mather.get(2L));
	}

	@Test
	void chainAddsRemovesAndIteratesACopy() {
		Chain<String> chain = new Chain<>(List.of("a", "b", "a", "c"));
		// remove drops only the first "a", so [a, b, a, c] becomes [b, a, c], and after removing
		// "c" it becomes [b, a].
		assertTrue(chain.remove("a"));
		assertTrue(chain.remove("c"));
		assertFalse(chain.remove("x"));
		assertEquals(List.of("b", "a"), new ArrayList<>(chain));
		assertTrue(chain.contains("a"));
		// The iterator walks the contents as they were when it was made, so the "d" added
		// afterwards is not seen.
		Iterator<String> it = chain.iterator();
		chain.add("d");
		List<String> seen = new ArrayList<>();
		it.forEachRemaining(seen::add);
		assertEquals(List.of("b", "a"), seen);
		Chain<String> copy = chain.clone();
		assertEquals(chain, copy);
		// Equal chains must hash alike for the HashSet lookup to find chain.
		assertTrue(new HashSet<>(List.of(copy)).contains(chain));
		// The clone is independent: chain becomes [a, d], while copy stays [b, a, d] until its own
		// changes turn it into [b, d, e].
		chain.remove("b");
		assertEquals(3, copy.size());
		assertEquals(2, chain.size());
		copy.add("e");
		copy.remove("a");
		assertEquals(List.of("b", "d", "e"), new ArrayList<>(copy));
		assertEquals(List.of("a", "d"), new ArrayList<>(chain));
	}

	@Test
	void chainStreamsThroughStreamUtil() {
		Chain<Integer> chain = new Chain<>(List.of(1, 2, 3));
		assertEquals(List.of(2, 4, 6), chain.stream().map(i -> i * 2).collect(Collectors.toList()));
		assertEquals(6, chain.parallelStream().mapToInt(Integer::intValue).sum());
	}

	@Test
	void nonNullSetRefusesNull() {
		NonNullSet<String> set = new NonNullSet<>(List.of("a", "b"));
		assertEquals(2, set.size());
		assertThrows(NullPointerException.class, () -> set.add(null));
		// The constructor refuses null as well, not only add.
		assertThrows(NullPointerException.class, () -> new NonNullSet<String>(java.util.Arrays.asList("a", null)));
	}
}

/*
 * Exercises the puzzle model directly, without an activity: seeded generation, encoding and
 * decoding, the text drawing, the states saturated, connected and solved, and hints. Most tests
 * build on the four-island square from GameTestBase, read through the string constructor. Strings
 * that cannot be read are expected to fall back to a fresh puzzle of the size and seed passed
 * after them.
 */
package ch.milavo.hashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The puzzle model as its callers use it. */
public class HashiTest {

	private static Hashi square() {
		// The string wins over the 6x8 size and seed 1 passed after it; those only count when the
		// string cannot be read.
		return new Hashi(GameTestBase.SQUARE, 6, 8, 20, false, 1, 2);
	}

	/**
	 * Largest bridge count on any side of any island, 0 on a board with no bridges; compared
	 * against the bridge limit.
	 */
	private static int widest(Hashi hashi) {
		int max = 0;
		for (Element e : hashi.nodes)
			for (int d = 0; d < 4; d++)
				max = Math.max(max, e.getEdge(d));
		return max;
	}

	@Test
	public void generatedPuzzlesAreConnectedSolvableAndRepeatable() {
		// Each bridge limit with both values of the fill flag gives four puzzles, each built twice
		// from seed 4242 to show that generation depends only on its arguments.
		for (int maxbridges = 2; maxbridges <= 3; maxbridges++) {
			for (boolean fill : new boolean[] { false, true }) {
				Hashi hashi = new Hashi(10, 14, 30, fill, 4242, maxbridges);
				assertEquals(hashi.encode(), new Hashi(10, 14, 30, fill, 4242, maxbridges).encode());
				// as generated, the solution is laid out
				assertTrue(hashi.solved());
				assertEquals(maxbridges, widest(hashi));
				// clearForGame must take every bridge but keep the islands, so no island has its
				// number and the widest side drops to 0.
				hashi.clearForGame();
				assertFalse(hashi.saturated());
				assertEquals(0, widest(hashi));
				hashi.solve();
				assertTrue(hashi.solved());
			}
		}
		// Seed 1000000 is one past the range, and the model must bring it into 0..999999.
		int seed = new Hashi(6, 8, 20, false, 1000000, 2).seed;
		assertTrue(seed >= 0 && seed < 1000000);
	}

	@Test
	public void encodeRoundTripsBridgesSolutionAndLimit() {
		Hashi hashi = new Hashi(10, 14, 30, false, 99, 3);
		hashi.clearForGame();
		Element e = hashi.nodes.get(0);
		for (int d = 0; d < 4; d++)
			if (hashi.getNodeInDir(e, d) != null) hashi.addEdge(e, d, true);
		String code = hashi.encode();
		// Size, seed and limit 2 passed here are overridden by the string, whose header gives
		// limit 3.
		Hashi copy = new Hashi(code, 5, 5, 20, false, 1, 2);
		assertEquals(code, copy.encode());
		assertEquals(3, copy.getMaxbridges());
		copy.solve();
		assertTrue(copy.solved());
		// without the limit in the header, two bridges are the limit
		assertEquals(2, new Hashi("3x3x7x20:0,0,00001100:2,0,00000110:0,2,00001001:2,2,00000011", 5, 5, 20, false, 1, 3).getMaxbridges());
	}

	@Test
	public void unreadableStringsGiveANewPuzzleOfTheGivenSizeAndSeed() {
		// Each string breaks the format in its own way; every one must give a 6x8 puzzle from seed
		// 123 with no bridges that can still be solved.
		String[] unreadable = { "", "3x3x7", "3xax7x20", "3x3x7x20:0,0,0000",
				"3x3x7x20:5,0,00000000", "3x3x7x20:0,0,10000000", "3x3x7x20x2:0,0,00003000:2,0,00000000" };
		for (String s : unreadable) {
			Hashi hashi = new Hashi(s, 6, 8, 20, false, 123, 2);
			assertEquals(s, 6, hashi.w);
			assertEquals(s, 8, hashi.h);
			assertEquals(s, 123, hashi.seed);
			assertEquals(s, 0, widest(hashi));
			hashi.solve();
			assertTrue(s, hashi.solved());
		}
	}

	@Test
	public void toStringDrawsIslandsByDegreeAndBridgesByCount() {
		Hashi hashi = square();
		// Side 0 points right and side 1 down: A gets two bridges to B and one to C, then B gets
		// two to D. The expected digits are current bridge counts (A 3, B 4, C 1, D 2), not
		// required numbers.
		hashi.addEdge(0, 0, 0, false);
		hashi.addEdge(0, 0, 0, false);
		hashi.addEdge(0, 0, 1, false);
		hashi.addEdge(2, 0, 1, false);
		hashi.addEdge(2, 0, 1, false);
		assertEquals(
				"  3=========4  \n" +
				"  |         H  \n" +
				"  |         H  \n" +
				"  |         H  \n" +
				"  1         2  \n" +
				"               \n" +
				"               \n", hashi.toString());
	}

	@Test
	public void saturatedConnectedAndSolvedTellTheStatesApart() {
		Hashi hashi = square();
		assertFalse(hashi.saturated());
		assertFalse(hashi.connected(null));
		// A=B and C=D: every number met, in two groups
		hashi.addEdge(0, 0, 0, true);
		hashi.addEdge(0, 0, 0, true);
		hashi.addEdge(0, 2, 0, true);
		hashi.addEdge(0, 2, 0, true);
		assertTrue(hashi.saturated());
		assertFalse(hashi.connected(null));
		assertFalse(hashi.solved());
		// If each backtrack undoes one addEdge, these steps take off both C=D bridges, leave A-B
		// single and add single A-C, B-D and C-D. That is the ring with every island at 2.
		hashi.backtrack();
		hashi.backtrack();
		hashi.subEdge(0, 0, 0, true);
		hashi.addEdge(0, 0, 1, true);
		hashi.addEdge(2, 0, 1, true);
		hashi.addEdge(0, 2, 0, true);
		assertTrue(hashi.solved());
	}

	@Test
	public void hintMarksAnIslandWhoseOpenBridgesAllAreNeeded() {
		// Three islands in a row; the test expects (0,0) to be marked, with the message for an
		// island whose open bridges are all forced.
		Hashi hashi = new Hashi("5x1x7x20x2:0,0,00002000:2,0,00002020:4,0,00000020", 6, 8, 20, false, 1, 2);
		assertTrue(hashi.getHint());
		assertEquals("One can add all possible bridges to the marked island.", hashi.hintmessage);
		assertTrue(hashi.getElement(0, 0).isHinted());
	}
}

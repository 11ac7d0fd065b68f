/*
 * Checks what survives the activity's life cycle. A recreate keeps the puzzle in play. Leaving
 * through pause, stop and destroy keeps the puzzle, colour scheme and volume for the next start. A
 * solved puzzle gives way to the next seed's puzzle, an unreadable stored string gives a fresh
 * puzzle from the stored seed and size, and stored densities are snapped to allowed values.
 */
package ch.milavo.hashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** The puzzle and settings kept across the activity's life cycle. */
public class KeepGameTest extends GameTestBase {

	private void leave() {
		// The tests expect everything to be stored by the end of this teardown.
		controller.pause().stop().destroy();
	}

	@Test
	public void recreatedActivityKeepsItsPuzzle() {
		HashiActivity activity = start();
		Hashi hashi = activity.hashiView.getHashi();
		Element e = hashi.nodes.get(0);
		for (int d = 0; d < 4; d++)
			if (hashi.getNodeInDir(e, d) != null) hashi.addEdge(e, d, true);
		String played = hashi.encode();
		// The rebuilt activity may start a puzzle task of its own, so finishTasks runs before the
		// comparison.
		controller.recreate();
		finishTasks();
		assertEquals(played, controller.get().hashiView.getHashi().encode());
	}

	@Test
	public void leavingStoresPuzzleAndSettingsForTheNextStart() {
		HashiActivity activity = startWith(SQUARE);
		activity.hashiView.getHashi().addEdge(0, 0, 0, true);
		activity.setColors(1);
		activity.soundvolume = 2;
		String played = activity.hashiView.getHashi().encode();
		leave();

		HashiActivity next = start();
		assertEquals(played, next.hashiView.getHashi().encode());
		assertEquals(1, next.colorscheme);
		assertEquals(2, next.soundvolume);
	}

	@Test
	public void aSolvedPuzzleLeavesTheNextSeedForTheNextStart() {
		HashiActivity activity = start();
		Hashi hashi = activity.hashiView.getHashi();
		hashi.solve();
		leave();

		Hashi next = start().hashiView.getHashi();
		// The seed wraps, so 999999 is followed by 0.
		assertEquals((hashi.seed + 1) % 1000000, next.seed);
		assertNotEquals(hashi.encode(), next.encode());
	}

	@Test
	public void aStoredPuzzleThatCannotBeReadGivesANewOne() {
		prefs().edit().putInt("seed", 77).putInt("sizex", 8).putInt("sizey", 11).commit();
		HashiActivity activity = startWith("3x3x7x20x2:0,0,2");
		Hashi hashi = activity.hashiView.getHashi();
		assertEquals(77, hashi.seed);
		assertEquals(8, hashi.w);
		assertEquals(11, hashi.h);
		for (Element e : hashi.nodes)
			assertEquals(0, e.degree());
	}

	@Test
	public void storedDensitiesAreSnappedToTheAllowedValues() {
		// 25 lies between allowed values and 99 above all of them; the test expects 30 and 50, and
		// density number 2 for 25.
		prefs().edit().putInt("twoprob", 25).putInt("threeprob", 99).commit();
		HashiActivity activity = start();
		assertEquals(30, activity.twoprob);
		assertEquals(50, activity.threeprob);
		assertEquals(2, activity.getDensityNum(25));
	}
}

/*
 * Drives each menu item through the activity's shadow and checks its effect on the puzzle in
 * hashiView. New game builds the next seed's puzzle in a background task, so finishTasks must
 * follow the click. Reset, hint and solve work on the current Hashi object, so those tests can
 * keep a reference taken before the click.
 */
package ch.milavo.hashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The menu's items, through HashiActivity.onOptionsItemSelected. */
public class MenuTest extends GameTestBase {

	/**
	 * Sum of all island degrees; each bridge counts at both ends, so the sum is twice the bridge
	 * count and 0 only when no bridge is left.
	 */
	private static int bridges(Hashi hashi) {
		int n = 0;
		for (Element e : hashi.nodes)
			n += e.degree();
		return n;
	}

	@Test
	public void newGameMakesThePuzzleOfTheNextSeed() {
		HashiActivity activity = start();
		Hashi old = activity.hashiView.getHashi();
		shadowOf(activity).clickMenuItem(R.id.newgame);
		finishTasks();
		Hashi hashi = activity.hashiView.getHashi();
		assertNotSame(old, hashi);
		// The seed goes up by one and wraps at 1000000, and the new value also appears in the
		// title and under the seed key.
		assertEquals((old.seed + 1) % 1000000, hashi.seed);
		assertEquals("Hashi " + hashi.seed, activity.getTitle().toString());
		assertEquals(hashi.seed, prefs().getInt("seed", -1));
		assertEquals(0, bridges(hashi));
	}

	@Test
	public void resetTakesAllBridgesAndLeavesNothingToUndo() {
		HashiActivity activity = startWith(SQUARE);
		Hashi hashi = activity.hashiView.getHashi();
		hashi.addEdge(0, 0, 0, true);
		hashi.addEdge(0, 0, 1, true);
		shadowOf(activity).clickMenuItem(R.id.reset);
		assertEquals(0, bridges(hashi));
		// Reset must also clear the undo history, so a backtrack afterwards may not bring the
		// bridges back.
		hashi.backtrack();
		assertEquals(0, bridges(hashi));
	}

	@Test
	public void hintMarksAnIslandAndTellsWhy() {
		HashiActivity activity = startWith(SQUARE);
		shadowOf(activity).clickMenuItem(R.id.hint);
		assertEquals("For connectivity, one can complete the marked island.", ShadowToast.getTextOfLatestToast());
		int hinted = 0;
		for (Element e : activity.hashiView.getHashi().nodes)
			if (e.isHinted()) hinted++;
		assertEquals(1, hinted);
	}

	@Test
	public void solveShowsTheSolutionWhereNoHintIsLeft() {
		HashiActivity activity = start();
		Hashi hashi = activity.hashiView.getHashi();
		shadowOf(activity).clickMenuItem(R.id.solve);
		assertTrue(hashi.solved());
		for (Element e : hashi.nodes)
			for (int d = 0; d < 4; d++)
				assertEquals(e.getSolution(d), e.getEdge(d));

		// With the solution on the board no hint applies, and no island may stay marked.
		shadowOf(activity).clickMenuItem(R.id.hint);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry, cannot find a hint"));
		for (Element e : hashi.nodes)
			assertFalse(e.isHinted());
	}
}

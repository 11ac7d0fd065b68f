/*
 * Checks the first start from end to end. A progress dialog stays up while the puzzle is built in
 * the background. Then the board shows islands without bridges, the title shows the seed, and help
 * opens. Native graphics mode makes draw render real pixels, so colours can be sampled. A later
 * start skips help, and the back key finishes the activity.
 */
package ch.milavo.hashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends GameTestBase {

	@Test
	public void firstStartGeneratesPuzzleBehindDialogAndOpensHelp() {
		// Built without start(), so the AsyncTask waits in the executor and the dialog can be seen
		// before any puzzle exists.
		controller = Robolectric.buildActivity(HashiActivity.class).setup();
		HashiActivity activity = controller.get();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("Generating Hashi", shadowOf((AlertDialog) progress).getTitle().toString());
		assertTrue(progress.isShowing());
		assertNull(activity.hashiView.getHashi());

		finishTasks();
		assertFalse(progress.isShowing());
		Hashi hashi = activity.hashiView.getHashi();
		assertTrue(hashi.nodes.size() > 1);
		// A freshly generated game starts empty, with no bridge on any island.
		for (Element e : hashi.nodes) {
			assertTrue(e.getSoll() > 0);
			assertEquals(0, e.degree());
		}
		assertEquals("Hashi " + hashi.seed, activity.getTitle().toString());
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(HashiHelpActivity.class.getName(), help.getComponent().getClassName());

		// the board: background and the islands' digits in the scheme's colours
		int[] colors = activity.getResources().getIntArray(R.array.darkcolors);
		HashiView view = activity.hashiView;
		assertTrue(view.getWidth() > 0);
		Bitmap bitmap = draw(view);
		assertEquals(colors[0], bitmap.getPixel(0, 0));
		int digits = 0;
		// Scans every pixel for an exact match with the digit colour; a single match is enough.
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (bitmap.getPixel(x, y) == colors[1]) digits++;
		assertTrue(digits > 0);
	}

	@Test
	public void laterStartOpensNoHelp() {
		HashiActivity first = start();
		assertNotNull(shadowOf(first).getNextStartedActivity());
		// Full teardown between the two starts; the second is expected to know it is not the
		// first.
		controller.pause().stop().destroy();
		HashiActivity again = start();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void backKeyClosesTheGame() {
		HashiActivity activity = start();
		// The key goes straight to onKeyDown, not through the view tree.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}

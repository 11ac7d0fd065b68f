/*
 * Opens the settings dialog from the menu and works its widgets: seed field and random button,
 * scheme labels, sound and density seek bars, bridge count and algorithm buttons, and the size
 * spinner. Scheme and volume take effect while the dialog is still open. Seed, size, algorithm,
 * bridge count and density are expected to apply when it closes, which may build a puzzle in a
 * background task, hence finishTasks in closeSettings. Tests tell a kept game from a new one by
 * the identity of the Hashi object.
 */
package ch.milavo.hashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends GameTestBase {
	private HashiActivity activity;
	private AlertDialog dialog;

	private AlertDialog openSettings() {
		shadowOf(activity).clickMenuItem(R.id.settings);
		// Takes the latest dialog shown, so no other dialog may open between the menu click and
		// this line.
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Hashi Settings", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private Hashi closeSettings() {
		// In these tests dismissing the dialog, not a button, applies the changes.
		dialog.dismiss();
		finishTasks();
		return activity.hashiView.getHashi();
	}

	private void typeSeed(String text) {
		((EditText) openSettings().findViewById(R.id.editTextSeed)).setText(text);
	}

	@Test
	public void changedSeedStartsThatGameAndStoresIt() {
		activity = start();
		typeSeed("4711");
		Hashi hashi = closeSettings();
		assertEquals(4711, hashi.seed);
		assertEquals("Hashi 4711", activity.getTitle().toString());
		assertEquals(4711, activity.prefs.getInt("seed", -1));
	}

	@Test
	public void seedFieldIsClampedAndTextThatIsNoNumberIgnored() {
		activity = start();
		typeSeed("12345678");
		// An eight-digit seed is expected to be clamped to 999999, the largest allowed.
		assertEquals(999999, closeSettings().seed);

		Hashi before = activity.hashiView.getHashi();
		typeSeed("abc");
		// Text that is no number changes nothing: the same Hashi stays and the earlier seed is
		// kept.
		assertSame(before, closeSettings());
		assertEquals(999999, activity.seed);
	}

	@Test
	public void randomButtonPutsASeedIntoTheField() {
		activity = start();
		EditText seed = (EditText) openSettings().findViewById(R.id.editTextSeed);
		dialog.findViewById(R.id.buttonRandom).performClick();
		int random = Integer.parseInt(seed.getText().toString());
		assertTrue(random >= 0 && random <= 999999);
		// The random seed is also the one the game starts with on close.
		assertEquals(random, closeSettings().seed);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void schemeLabelAndVolumeApplyAtOnceAndKeepTheGame() {
		activity = start();
		Hashi before = activity.hashiView.getHashi();
		openSettings().findViewById(R.id.textViewBonW).performClick();
		((SeekBar) dialog.findViewById(R.id.seekBarSound)).setProgress(0);
		assertEquals(1, activity.colorscheme);
		// The scheme is stored at once, not only on leaving.
		assertEquals(1, activity.prefs.getInt("colorscheme", 0));
		// Volume 0 turns sound off altogether.
		assertFalse(activity.sound);
		// The lightcolors background at the corner shows that the scheme was applied while the
		// dialog was open.
		assertEquals(activity.getResources().getIntArray(R.array.lightcolors)[0], draw(activity.hashiView).getPixel(0, 0));

		dialog.findViewById(R.id.textViewWonB).performClick();
		assertEquals(0, activity.colorscheme);
		// Scheme changes keep the game: the same Hashi is there after closing.
		assertSame(before, closeSettings());
	}

	@Test
	public void bridgeCountChangeKeepsSeedAndRetitlesDensity() {
		activity = start();
		int seed = activity.seed;
		openSettings().findViewById(R.id.radioButton3Bridges).performClick();
		// The density heading changes as soon as 3 bridges is chosen.
		assertEquals(activity.getString(R.string.density3bridges), ((TextView) dialog.findViewById(R.id.densityTitle)).getText().toString());
		Hashi hashi = closeSettings();
		assertEquals(3, hashi.getMaxbridges());
		// A bridge count change keeps the seed, unlike a density change, and adds Triple to the
		// title.
		assertEquals(seed, hashi.seed);
		assertEquals("Triple Hashi " + seed, activity.getTitle().toString());
	}

	@Test
	public void densityChangeShowsItsNameAndMakesTheNextPuzzle() {
		activity = start();
		int seed = activity.seed;
		int[] values = activity.getResources().getIntArray(R.array.densityvalues);
		String[] names = activity.getResources().getStringArray(R.array.densitynames);
		TextView text = (TextView) openSettings().findViewById(R.id.textViewDifficulty);
		// The default density shows as 20%, named by entry 1 of densitynames in brackets.
		assertEquals("20% (" + names[1] + ")", text.getText().toString());
		((SeekBar) dialog.findViewById(R.id.seekBarDensity)).setProgress(values.length - 1);
		assertEquals(values[values.length - 1] + "% (" + names[values.length - 1] + ")", text.getText().toString());
		Hashi hashi = closeSettings();
		assertEquals(values[values.length - 1], hashi.getTwoprob());
		// A density change makes the puzzle of the next seed.
		assertEquals(seed + 1, hashi.seed);
	}

	@Test
	public void sizeAndAlgorithmChangeMakeThatPuzzle() {
		activity = start();
		Hashi before = activity.hashiView.getHashi();
		Spinner size = (Spinner) openSettings().findViewById(R.id.spinnerSize);
		// 10x14 is the default size; entry 0 of the spinner differs from it, so a new puzzle must
		// be built.
		assertEquals("10x14", size.getSelectedItem().toString());
		size.setSelection(0);
		dialog.findViewById(R.id.radioButtonAlgoFill).performClick();
		String[] wh = size.getItemAtPosition(0).toString().split("x");
		Hashi hashi = closeSettings();
		assertNotSame(before, hashi);
		assertEquals(Integer.parseInt(wh[0]), hashi.w);
		assertEquals(Integer.parseInt(wh[1]), hashi.h);
		// The fill button sets algo to 1; changing size and algorithm keeps the seed.
		assertEquals(1, activity.algo);
		assertEquals(before.seed, hashi.seed);
	}
}

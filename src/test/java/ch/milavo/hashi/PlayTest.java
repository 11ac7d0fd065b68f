/*
 * Maps grid points to screen pixels with the centring, 98% fill and turning rule the view is
 * expected to use. Slides build or remove bridges, a tap takes one bridge off, a quick second tap
 * undoes, a held press marks an island's group, and two-finger pinches zoom. Sounds are read back
 * through reflection from the SoundPool held in HashiSound. Every touch takes its timestamp from
 * time, so the gaps between taps decide what counts as a double tap.
 */
package ch.milavo.hashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** Plays on a stored board through HashiView.onTouchEvent, as a finger would. */
public class PlayTest extends GameTestBase {
	private HashiActivity activity;
	private HashiView view;
	private Hashi hashi;
	/**
	 * Islands at the square's corners (0,0), (2,0), (0,2) and (2,2); b, c and d are set only on
	 * boards more than two rows high.
	 */
	private Element a, b, c, d;
	/**
	 * Event clock in milliseconds; it only grows, so the touches of each gesture stay in order.
	 */
	private long time = 10000;

	private void play(String encoded) {
		activity = startWith(encoded);
		view = activity.hashiView;
		hashi = view.getHashi();
		a = hashi.getElement(0, 0);
		if (hashi.h > 2) {
			b = hashi.getElement(2, 0);
			c = hashi.getElement(0, 2);
			d = hashi.getElement(2, 2);
		}
		// Paints the board once before the first touch.
		draw(view);
	}

	/** Size in pixels of a grid cell: the board, turned to the view's orientation, fills 98% of it. */
	private float cell() {
		int[] board = turned();
		// Example: a 3x3 board on a view 480 wide and 800 high gives 0.98 * min(160, 266.7) =
		// 156.8 pixels.
		return 0.98f * Math.min((float) view.getWidth() / board[0], (float) view.getHeight() / board[1]);
	}

	/** The board's width and height as the view shows it. */
	private int[] turned() {
		return swapped() ? new int[] { hashi.h, hashi.w } : new int[] { hashi.w, hashi.h };
	}

	private boolean swapped() {
		// True when view and board differ in orientation, one wider than high and the other higher
		// than wide; a square board or view never turns. Example: a 4x2 board on a 480x800 view
		// gives (480-800)*(4-2) = -640, so it turns.
		return (view.getWidth() - view.getHeight()) * (hashi.w - hashi.h) < 0;
	}

	/** Where the grid point x, y is drawn, the board centred and unzoomed. */
	private float[] screen(int x, int y) {
		float mul = cell();
		int[] board = turned();
		// On a turned board grid x runs down the screen and grid y across.
		int sx = swapped() ? y : x;
		int sy = swapped() ? x : y;
		// Half the margin the 98% fill leaves, plus half a cell to reach the centre, plus the cell
		// offset. Example: with a 480 wide view, a 3 wide board and 156.8 pixel cells, x=2 gives
		// 4.8 + 78.4 + 313.6 = 396.8.
		return new float[] { (view.getWidth() - board[0] * mul) / 2 + mul / 2 + sx * mul,
				(view.getHeight() - board[1] * mul) / 2 + mul / 2 + sy * mul };
	}

	private void touch(int action, float[] p) {
		// Down time and event time are the same; the final 0 is the meta state.
		MotionEvent ev = MotionEvent.obtain(time, time, action, p[0], p[1], 0);
		view.onTouchEvent(ev);
		ev.recycle();
	}

	private void slide(int x0, int y0, int x1, int y1) {
		slideAt(screen(x0, y0), screen(x1, y1));
	}

	private void slideAt(float[] from, float[] to) {
		// The 1000 ms gap keeps a slide apart from any earlier tap; down and up are 100 ms apart.
		time += 1000;
		touch(MotionEvent.ACTION_DOWN, from);
		time += 100;
		touch(MotionEvent.ACTION_UP, to);
	}

	/** A tap the given milliseconds after the last touch. */
	private void tap(int after, int x, int y) {
		time += after;
		touch(MotionEvent.ACTION_DOWN, screen(x, y));
		touch(MotionEvent.ACTION_UP, screen(x, y));
	}

	private static ShadowSoundPool sounds() throws Exception {
		// get(null) works because the pool is a static field of HashiSound.
		Field pool = HashiSound.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(null));
	}

	/** Asserts that just this sound played since the last check. */
	private static void assertPlayed(int raw) throws Exception {
		// All six game sounds; pass 0 to assert that none played, since Android never gives a
		// resource the id 0.
		int[] all = { R.raw.build, R.raw.remove, R.raw.onefull, R.raw.twofull, R.raw.win, R.raw.loose };
		for (int sound : all)
			assertEquals("sound " + Integer.toHexString(sound), sound == raw, sounds().wasResourcePlayed(sound));
		// After clearing, the next check sees only new sounds.
		sounds().clearPlayed();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void slidesAddBridgesUpToTheLimitThenRemoveThem() throws Exception {
		play(SQUARE);
		// Each slide from A to B adds one bridge; the third slide, past the limit of 2, removes
		// both.
		slide(0, 0, 2, 0);
		assertEquals(1, a.getEdge(0));
		assertEquals(1, b.getEdge(2));
		assertPlayed(R.raw.build);
		slide(0, 0, 2, 0);
		assertEquals(2, a.getEdge(0));
		assertPlayed(R.raw.twofull);
		// an island with its number is green inside its ring
		int green = activity.getResources().getIntArray(R.array.darkcolors)[2];
		float[] p = screen(0, 0);
		// The sampled pixel lies 0.3 of a cell left of A's centre, inside its ring.
		assertEquals(green, draw(view).getPixel((int) (p[0] - 0.3f * cell()), (int) p[1]));
		slide(0, 0, 2, 0);
		assertEquals(0, a.getEdge(0));
		assertEquals(0, b.getEdge(2));
		assertPlayed(R.raw.remove);

		slide(0, 0, 2, 0);
		// Drops the record of this slide's sound, so the next check sees only the A-C slide.
		sounds().clearPlayed();
		slide(0, 0, 0, 2);
		assertEquals(2, a.degree());
		// After A-C only A has its number, because C still needs 2, and onefull plays; after the
		// second A-B bridge both A and B had theirs and twofull played.
		assertPlayed(R.raw.onefull);
	}

	@Test
	public void slidesLeftOrUpBuildFromTheirIslandAndSlidesToNowhereDoNothing() throws Exception {
		play(SQUARE);
		// A slide from B to A builds on A's right side, the same bridge a slide from A to B
		// builds.
		slide(2, 0, 0, 0);
		assertEquals(1, a.getEdge(0));
		slide(2, 2, 2, 0);
		assertEquals(1, b.getEdge(1));
		sounds().clearPlayed();
		// One slide starts on the empty point (1,1) and the other points off the grid at (0,3);
		// neither may change the board or play a sound.
		slide(1, 1, 2, 1);
		slide(0, 2, 0, 3);
		// The full encoding shows that only the two built bridges changed the board.
		assertEquals("3x3x7x20x2:0,0,10001100:2,0,01100110:0,2,00001001:2,2,00010011", hashi.encode());
		assertPlayed(0);
	}

	@Test
	public void slideOnATransposedBoardBuildsAlongTheModel() {
		// a wide board on the tall view is drawn turned: B stands below A
		play("4x2x7x20x2:0,0,00001000:3,0,00000010");
		assertTrue(swapped());
		slide(0, 0, 3, 0);
		assertEquals(1, a.getEdge(0));
	}

	@Test
	public void tapTakesOneBridgeAndDoubleTapUndoes() throws Exception {
		play(SQUARE);
		slide(0, 0, 2, 0);
		slide(0, 0, 2, 0);
		slide(0, 0, 0, 2);
		sounds().clearPlayed();
		// A tap on the middle of a bridge takes one bridge away.
		tap(1000, 1, 0);
		assertEquals(1, a.getEdge(0));
		assertPlayed(R.raw.remove);
		tap(1000, 0, 1);
		assertEquals(0, a.getEdge(1));

		// Two taps 100 ms apart undo the last change, the tap that took A-C; the next pair, on D,
		// undoes the tap before it and brings A-B back to 2.
		tap(1000, 1, 1);
		tap(100, 1, 1);
		assertEquals(1, a.getEdge(1));
		tap(1000, 2, 2);
		tap(100, 2, 2);
		assertEquals(2, a.getEdge(0));
		// a tap that took a bridge starts no double tap
		tap(1000, 1, 0);
		// Both taps take a bridge here, so A-B drops to 0.
		tap(100, 1, 0);
		assertEquals(0, a.getEdge(0));
	}

	@Test
	public void pressingAnIslandHighlightsItsGroupUntilRelease() {
		play(SQUARE);
		slide(0, 0, 2, 0);
		time += 1000;
		touch(MotionEvent.ACTION_DOWN, screen(0, 0));
		// While held, the pressed island and every island joined to it by bridges are marked;
		// release clears all marks.
		assertTrue(a.isConnected() && b.isConnected());
		assertFalse(c.isConnected() || d.isConnected());
		touch(MotionEvent.ACTION_UP, screen(0, 0));
		assertFalse(a.isConnected() || b.isConnected());

		// on a turned board, with A-B and B-C built and D(1,2) apart
		play("5x3x42x20x2:0,0,00001000:4,0,00000210:4,2,00000012:1,2,00001000");
		assertTrue(swapped());
		// These islands sit elsewhere than the square's, so b, c and d are looked up again.
		b = hashi.getElement(4, 0);
		c = hashi.getElement(4, 2);
		d = hashi.getElement(1, 2);
		slide(0, 0, 4, 0);
		slide(4, 0, 4, 2);
		time += 1000;
		touch(MotionEvent.ACTION_DOWN, screen(4, 2));
		assertTrue(a.isConnected() && b.isConnected() && c.isConnected());
		assertFalse(d.isConnected());
		touch(MotionEvent.ACTION_UP, screen(4, 2));
		assertFalse(a.isConnected() || b.isConnected() || c.isConnected());
	}

	/**
	 * Reads a private float of the view by name; the tests use it for scale, transx and transy.
	 */
	private float field(String name) throws Exception {
		Field f = HashiView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getFloat(view);
	}

	private void pinch(float[] from0, float[] from1, float[] to0, float[] to1) {
		time += 1000;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
		for (int i = 0; i < 2; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
		}
		touch(MotionEvent.ACTION_DOWN, from0);
		// The second pointer goes down at pointer index 1, which is carried in the action's index
		// bits.
		send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, from0, from1);
		send(MotionEvent.ACTION_MOVE, ids, to0, to1);
		send(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, to0, to1);
		touch(MotionEvent.ACTION_UP, to0);
	}

	private void send(int action, MotionEvent.PointerProperties[] ids, float[] p0, float[] p1) {
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
		float[][] ps = { p0, p1 };
		for (int i = 0; i < 2; i++) {
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = ps[i][0];
			at[i].y = ps[i][1];
		}
		// Two pointers with their ids and coordinates; the two 1s are the x and y precision.
		MotionEvent ev = MotionEvent.obtain(time, time, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
		view.onTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void pinchZoomsBetweenOneAndThreeTimesInsideTheBoard() throws Exception {
		play(SQUARE);
		float w = view.getWidth(), h = view.getHeight();
		// The fingers spread from 20 pixels apart to the full width, a ratio well above 3, so the
		// zoom is expected to stop at its upper limit of 3.
		pinch(new float[] { w / 2 - 10, h / 2 }, new float[] { w / 2 + 10, h / 2 },
				new float[] { 0, h / 2 }, new float[] { w, h / 2 });
		assertEquals(3f, field("scale"), 0f);
		// At scale 3 the board is three view sizes across, and an offset between 0 and w*(1-3)
		// keeps the view inside it.
		assertTrue(field("transx") <= 0 && field("transx") >= w * (1 - 3));
		assertTrue(field("transy") <= 0 && field("transy") >= h * (1 - 3));
		// The pinch must not build any bridge.
		assertEquals(0, a.degree() + b.degree() + c.degree() + d.degree());

		// slides land on the islands where the zoomed board shows them
		float scale = field("scale"), tx = field("transx"), ty = field("transy");
		float[] d0 = screen(2, 2), d1 = screen(2, 0);
		// Zoomed screen point = translation + scale * unzoomed point; this slide runs from D up to
		// B.
		slideAt(new float[] { tx + scale * d0[0], ty + scale * d0[1] }, new float[] { tx + scale * d1[0], ty + scale * d1[1] });
		assertEquals(1, b.getEdge(1));

		// Pinching back to 20 pixels falls below the lower limit of 1, where both offsets return
		// to 0.
		pinch(new float[] { 0, h / 2 }, new float[] { w, h / 2 },
				new float[] { w / 2 - 10, h / 2 }, new float[] { w / 2 + 10, h / 2 });
		assertEquals(1f, field("scale"), 0f);
		assertEquals(0f, field("transx"), 0f);
		assertEquals(0f, field("transy"), 0f);
	}

	@Test
	public void aFullBoardWinsWhenConnectedAndIsToldWhenNot() throws Exception {
		play(SQUARE);
		slide(0, 0, 2, 0);
		slide(0, 0, 2, 0);
		slide(0, 2, 2, 2);
		slide(0, 2, 2, 2);
		// Both pairs are doubled, so every island has its number but the board is in two groups.
		assertEquals("Disconnected Islands :-( This is not a solution", ShadowToast.getTextOfLatestToast());
		assertTrue(sounds().wasResourcePlayed(R.raw.loose));
		assertFalse(sounds().wasResourcePlayed(R.raw.win));

		// The taps take one bridge from each pair; the two vertical slides then close a ring of
		// single bridges.
		tap(1000, 1, 0);
		tap(1000, 1, 2);
		slide(0, 0, 0, 2);
		slide(2, 0, 2, 2);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Congrats!"));
		assertTrue(sounds().wasResourcePlayed(R.raw.win));
		assertTrue(hashi.solved());
	}

	@Test
	public void soundFollowsTheVolumeAndIsSilentWhenOff() throws Exception {
		prefs().edit().putInt("soundvolume", 3).commit();
		play(SQUARE);
		slide(0, 0, 2, 0);
		ShadowSoundPool.Playback played = sounds().getResourcePlaybacks(R.raw.build).get(0);
		assertEquals(9 / 25f, played.leftVolume, 1e-6);
		sounds().clearPlayed();

		// With sound off on the activity, the next slide plays nothing.
		activity.sound = false;
		slide(0, 0, 2, 0);
		assertPlayed(0);
	}
}

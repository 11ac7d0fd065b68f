package ch.milavo.hashi;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts HashiActivity as Robolectric builds it, with its AsyncTask on an executor that the test
 * runs to the end.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	/** Islands A(0,0) B(2,0) C(0,2) D(2,2), each needing 2 bridges: the ring A-B-D-C solves it. */
	static final String SQUARE = "3x3x7x20x2:0,0,00001100:2,0,00000110:0,2,00001001:2,2,00000011";

	protected PausedExecutorService executor;
	protected ActivityController<HashiActivity> controller;

	@Before
	public void pauseTasks() {
		executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	/** Runs what waits on the main thread, the background tasks, then what they post back. */
	protected void finishTasks() {
		shadowOf(Looper.getMainLooper()).idle();
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity and lets it build its puzzle. */
	protected HashiActivity start() {
		controller = Robolectric.buildActivity(HashiActivity.class).setup();
		finishTasks();
		return controller.get();
	}

	/** Draws the board as the screen shows it. */
	protected static Bitmap draw(HashiView view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The preferences HashiActivity keeps with getPreferences. */
	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("HashiActivity", 0);
	}

	/** Starts the activity on a stored puzzle, past the first start. */
	protected HashiActivity startWith(String encoded) {
		prefs().edit().putString("hashi", encoded).putBoolean("firsttime", false).commit();
		return start();
	}
}

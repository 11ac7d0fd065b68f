package ch.milavo.hashi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts HashiActivity as Robolectric builds it, with its AsyncTask on an executor that the test
 * runs to the end.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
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
}

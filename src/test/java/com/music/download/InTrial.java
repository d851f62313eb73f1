package com.music.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.music.download.model.SongManagement;

import host.Device;
import site.MusicSite;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Base of the tests behind the trial check: the clock inside the trial window, the host's device
 * parts, the app's static state as in a new process, and the website stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.music.download")
public abstract class InTrial {
	protected ActivityController<Controller> screen;
	protected Controller controller;

	@Before
	public void startInTrial() throws Exception {
		SystemClock.setCurrentTimeMillis(1368959603245L + 86400000L);
		Static.sM = new SongManagement();
		Static.dbHelper = null;
		Static.keywords = null;
		Static.mMediaPlayer = null;
		PlayService.sInstance = null;
		Device.install();
		MusicSite.start();
	}

	/**
	 * Starts the main screen as Android would, with the service it starts; its background tasks
	 * end after the screen is up, as on a device.
	 */
	protected Controller launch() throws Exception {
		CountDownLatch hold = holdBackgroundTasks();
		screen = Robolectric.buildActivity(Controller.class).setup();
		controller = screen.get();
		Device.startRequestedServices();
		hold.countDown();
		settle();
		return controller;
	}

	/** Closes the screen and the service and starts them again, as a new process would. */
	protected Controller restart() throws Exception {
		screen.pause().stop().destroy();
		PlayService.sInstance.stopServiceNow();
		startInTrial();
		return launch();
	}

	/** Runs the background tasks and what they post to the main thread until all is done. */
	protected static void settle() throws Exception {
		for (int round = 0; round < 6; round++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			assertTrue(done.await(30, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Keeps the background tasks waiting until the latch is counted down. */
	protected static CountDownLatch holdBackgroundTasks() {
		CountDownLatch hold = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		return hold;
	}

	/** Puts a song file on the SD card, where the device's media index finds it. */
	protected static File sdSong(String path) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[1024]);
		}
		return file;
	}

	protected void click(int id) throws Exception {
		controller.findViewById(id).performClick();
		settle();
	}

	/** Types the keyword into the search field and taps search. */
	protected void search(String keyword) throws Exception {
		((TextView) controller.findViewById(R.id.tvSearch)).setText(keyword);
		click(R.id.imgSearch);
	}

	protected void tapTab(int id) throws Exception {
		controller.findViewById(R.id.tabMenu).findViewById(id).performClick();
		settle();
	}

	/** The list of the tab panel that shows. */
	protected ListView panelList() {
		return controller.findViewById(R.id.linearContainer).findViewById(R.id.list);
	}

	protected boolean tabChecked(int id) {
		return ((ToggleButton) controller.findViewById(R.id.tabMenu).findViewById(id)).isChecked();
	}

	protected int visibility(int id) {
		return controller.findViewById(id).getVisibility();
	}

	protected static final int VISIBLE = View.VISIBLE, GONE = View.GONE;
}

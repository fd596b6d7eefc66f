package net.briletix.angryhippo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import net.briletix.angryhippo.activities.ActivityBrileTix;
import net.briletix.angryhippo.activities.MainActivity;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.systemalert.AlertState;
import net.briletix.angryhippo.state.AppState;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * The host's part of running the app under Robolectric: starts the launcher, runs the main
 * looper, creates and starts the services the app starts, and follows the activities it opens.
 */
public class AppHost {

	/**
	 * The activity in front; the activities it was started from wait on backStack, newest on top.
	 */
	public ActivityController<? extends Activity> current;
	private final Deque<ActivityController<? extends Activity>> backStack = new ArrayDeque<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * One start id counter shared by every service, increasing with each start command.
	 */
	private int startId = 0;

	/** The app's web server stand-in on loopback, as the config's URLs expect, for the tests of a class. */
	public static ExternalResource server() {
		return new ExternalResource() {
			private Process server;

			@Override
			protected void before() throws Exception {
				server = startServer();
			}

			@Override
			protected void after() {
				server.destroy();
			}
		};
	}

	public static Process startServer() throws Exception {
		// Runs the stub server as a single-file Java program on port 8099, with its output
		// discarded.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/server/StubServer.java", "8099").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Polls the port up to 200 times, 100 ms apart, so about 20 s pass before giving up.
		for (int i = 0; i < 200; i++) {
			try (Socket socket = new Socket("127.0.0.1", 8099)) {
				return server;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		server.destroy();
		throw new AssertionError("the stub server did not start");
	}

	public ActivityBrileTix start() throws Exception {
		// a new process: no background task of the last run is left to hand its result to a gone app
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Waits up to 200 × 50 ms = 10 s for the AsyncTask pool to finish its running and queued
		// tasks.
		for (int i = 0; i < 200 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
			Thread.sleep(50);
		}
		// Then drops results already posted to AsyncTask's main handler; reflection is needed
		// because getMainHandler is not public.
		Method mainHandler = AsyncTask.class.getDeclaredMethod("getMainHandler");
		mainHandler.setAccessible(true);
		((Handler) mainHandler.invoke(null)).removeCallbacksAndMessages(null);
		// and the app's singletons start empty
		AppState.reset();
		// and none of the last run's idle time, which reset() keeps
		AppState.getInstance().idleStartMillis = 0;
		MenuState.reset();
		AlertState.resetState();
		// the device plays every sound it is given
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// and has an accelerometer
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// setup() takes the launcher through create, start and resume, so it is in front when this
		// returns.
		current = Robolectric.buildActivity(ActivityBrileTix.class).setup();
		return (ActivityBrileTix) current.get();
	}

	/** Starts the app and runs it to the main screen. */
	public MainActivity startToMain() throws Exception {
		start();
		MainActivity main = runUntil(MainActivity.class, 20000);
		// One more step, so that whatever the main screen posted while starting has run.
		step();
		return main;
	}

	/** Whether every image build the app started has finished: a late one restarts the scene. */
	public boolean imagesBuilt() {
		// Equal counts mean no build is in flight; for example, two starts and one stop give
		// false.
		return broadcasts("EVENT_START_SERVICE_BUILD_IMAGES") == broadcasts("EVENT_STOP_SERVICE_BUILD_IMAGES");
	}

	private static long broadcasts(String action) {
		// by index: the image build's background thread may add a broadcast meanwhile
		List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		long count = 0;
		for (int i = 0; i < intents.size(); i++) {
			if (action.equals(intents.get(i).getAction())) count++;
		}
		return count;
	}

	/** Lets the app and its background tasks run until the condition holds, for a few seconds at most. */
	public boolean runUntil(BooleanSupplier condition) throws Exception {
		// Up to 100 rounds, each a 50 ms real sleep, a step, and 100 ms of looper time.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			step();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return condition.getAsBoolean();
	}

	/** Runs the app until an activity of the given class is in front, or fails after the timeout. */
	public <T extends Activity> T runUntil(Class<T> activityClass, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		// The timeout is checked only between steps, so one slow step can run past it.
		while (!activityClass.isInstance(current.get())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("still on " + current.get() + " instead of " + activityClass.getSimpleName());
			}
			step();
			Thread.sleep(20);
		}
		return activityClass.cast(current.get());
	}

	/** Runs what is due on the main looper, the started services and a newly started activity. */
	@SuppressWarnings("unchecked")
	public void step() throws Exception {
		// The main looper runs first, so services and activities started by due messages are
		// picked up below.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			// One controller per service class, created once and reused for later starts.
			if (service == null) {
				service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, service);
			}
			service.withIntent(intent).startCommand(0, ++startId);
			// Idles after each start, so a service that starts another is handled in the same
			// loop.
			shadowOf(Looper.getMainLooper()).idle();
		}
		intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Intents without a component are not followed.
		if (intent != null && intent.getComponent() != null) {
			Class<? extends Activity> next = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// The old activity is paused and stopped but not destroyed, so it can come back from
			// backStack.
			current.pause().stop();
			backStack.push(current);
			current = Robolectric.buildActivity(next, intent).setup();
		} else if (current.get().isFinishing() && !backStack.isEmpty()) {
			current.pause().stop().destroy();
			current = backStack.pop().restart().resume();
		}
	}
}

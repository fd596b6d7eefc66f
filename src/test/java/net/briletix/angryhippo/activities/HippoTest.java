/*
 * Robolectric tests of the main hippo screen. Each test reaches the main screen and waits for the
 * image builds to finish, then drives the screen with touches, pinches, accelerometer readings,
 * key presses, broadcasts and looper time. Assertions read the shared AppState and MenuState, what
 * was saved to disk, and the drawable resources shown on the layered panels.
 */
package net.briletix.angryhippo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.Date;

import net.briletix.angryhippo.AppHost;
import net.briletix.angryhippo.R;
import net.briletix.angryhippo.action.LoadMemoryFromDisk;
import net.briletix.angryhippo.action.StatsSummary;
import net.briletix.angryhippo.components.angrymenu.activities.ActivityAngryMenu;
import net.briletix.angryhippo.components.angrymenu.dto.MenuThing;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.sound.SoundManager;
import net.briletix.angryhippo.components.utils.StringUtils;
import net.briletix.angryhippo.dto.AngryMenuInfo;
import net.briletix.angryhippo.state.AppState;
import net.briletix.angryhippo.views.AngryTouchAndShakeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class HippoTest {

	private AppHost host;
	private MainActivity main;
	private AppState state;

	@Before
	public void openMainScreen() throws Exception {
		host = new AppHost();
		main = host.startToMain();
		// Tests wait for the image builds because a late build restarts the scene and would undo
		// what a test sets up.
		host.runUntil(host::imagesBuilt);
		state = AppState.getInstance();
	}

	private void frames(int count) {
		for (int i = 0; i < count; i++) {
			// One frame is 200 ms of main-looper time, and everything scheduled within it runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Sends the event straight to the touch view with equal down and event times and no meta
		// state.
		main.findViewById(R.id.angryTouchAndShackView).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private ImageView mainImage() {
		RelativeLayout layer = main.findViewById(R.id.leftBannerPanel);
		return (ImageView) layer.getChildAt(layer.getChildCount() - 1);
	}

	/**
	 * Returns the resource id of the topmost image in the layer, or 0 when the layer is empty.
	 */
	private int shown(int layerId) {
		RelativeLayout layer = main.findViewById(layerId);
		if (layer.getChildCount() == 0) {
			return 0;
		}
		ImageView image = (ImageView) layer.getChildAt(layer.getChildCount() - 1);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void sceneFollowsAngrinessAndCalmsDown() {
		frames(1);
		assertEquals(R.drawable.hippo_l1_base_sm, shown(R.id.leftBannerPanel));
		// Right after start, the level-one base image and this background colour are shown.
		assertEquals(0xff80a0c0, ((ColorDrawable) main.findViewById(R.id.topBannerPanel).getBackground()).getColor());

		// At 60 the scene switches to the level-two image, and a single frame already lowers
		// angriness.
		state.angriness = 60;
		frames(1);
		assertEquals(R.drawable.hippo_l2_base_sm, shown(R.id.leftBannerPanel));
		assertTrue(state.angriness < 60);

		// a thing whose catalog gives no calm-down speed still opens
		MenuState.getInstance().catalog.remove("calmDownSpeed");
		// Only checks that the screen still builds without a calm-down speed.
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void tapAngersTheHippoWithSoundAndImages() {
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_UP, 100, 100);
		shadowOf(Looper.getMainLooper()).idle();

		// One tap leaves angriness at 5, a sound playing and one of the two level-one tap images
		// on the right panel.
		assertEquals(5, state.angriness);
		assertTrue(SoundManager.getInstance().musicPlayer.isPlaying());
		frames(1);
		int action = shown(R.id.rightBannerPanel);
		assertTrue(action == R.drawable.hippo_l1_tap1_sm || action == R.drawable.hippo_l1_tap2_sm);
	}

	private void drag(int moves) {
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		for (int i = 1; i <= moves; i++) {
			// Each move is 20 px further right, so drag(10) goes from (100,100) to (300,100).
			touch(MotionEvent.ACTION_MOVE, 100 + 20 * i, 100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void shakeDevice() throws Exception {
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Two readings 120 ms apart, 0 and then 30 on every axis, make the jump the screen takes
		// as a shake.
		for (float value : new float[] {0f, 30f}) {
			Thread.sleep(120);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setTimestamp(SystemClock.elapsedRealtimeNanos())
					.setValues(new float[] {value, value, value}).build());
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rubPlaysUntilTheFingerLifts() throws Exception {
		// Ten moves register as a rub with angriness 1, and one of the two level-one rub images
		// appears.
		drag(10);
		assertEquals("rubSounds", state.lastSoundType);
		assertEquals(1, state.angriness);
		frames(1);
		int action = shown(R.id.rightBannerPanel);
		assertTrue(action == R.drawable.hippo_l1_rub1_sm || action == R.drawable.hippo_l1_rub2_sm);

		Thread.sleep(600);
		frames(1);
		// The null check also passes when no player exists.
		assertFalse(SoundManager.getInstance().musicPlayer != null && SoundManager.getInstance().musicPlayer.isPlaying());
	}

	@Test
	public void shakeAndShakeEnd() throws Exception {
		// the accelerometer is only listened to while the screen is shown
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		View view = main.findViewById(R.id.angryTouchAndShackView);
		host.current.pause();
		assertFalse(shadowOf(sensors).hasListener((AngryTouchAndShakeView) view));
		host.current.resume();
		// One shake gives the shake sounds and angriness 3. About 600 ms later a frame ends the
		// shake with its own sound and more anger.
		shakeDevice();
		assertEquals("shakeSounds", state.lastSoundType);
		assertEquals(3, state.angriness);

		Thread.sleep(600);
		frames(1);
		assertEquals("shakeEndSounds", state.lastSoundType);
		assertTrue(state.angriness >= 7);
	}

	@Test
	public void idleHippoYawns() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0)); // a yawn that outlasts the frames
		state.angriness = 0;
		// An idle start 11 s in the past makes the calm hippo idle within two frames.
		state.idleStartMillis = System.currentTimeMillis() - 11000;
		frames(2);
		assertEquals("idleSounds", state.lastSoundType);
		frames(1);
		assertEquals(R.drawable.hippo_l1_rub1_sm, shown(R.id.rightBannerPanel));

		// a catalog without idle images keeps drawing while the yawn plays
		MenuState.getInstance().catalog.remove("idleImages");
		frames(1);
		assertEquals("idleSounds", state.lastSoundType);
	}

	@Test
	public void pinchTogglesZoomAndRotationRedraws() throws Exception {
		// Pinching from 300 px to 100 px apart turns zoom on and saves it to disk. Spreading from
		// 100 px back to 300 px turns it off.
		pinch(300, 100);
		assertTrue(state.sessionInfo.zoomedIn);
		assertTrue(new LoadMemoryFromDisk().loadMemory(main).zoomedIn);
		pinch(100, 300);
		assertFalse(state.sessionInfo.zoomedIn);

		// CENTER_CROP while zoomed out and FIT_CENTER once zoomed in again.
		assertEquals(ImageView.ScaleType.CENTER_CROP, mainImage().getScaleType());
		pinch(300, 100);
		assertEquals(ImageView.ScaleType.FIT_CENTER, mainImage().getScaleType());

		Configuration landscape = new Configuration(main.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Calls the handler directly with a landscape copy of the current configuration.
		main.onConfigurationChanged(landscape);
		assertTrue(state.landscape);
		assertTrue(state.mainLayer.isInLandscape);
	}

	private void pinch(float from, float to) {
		long down = SystemClock.uptimeMillis();
		View view = main.findViewById(R.id.angryTouchAndShackView);
		view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_DOWN, 1, from));
		// The second finger's pointer index 1 is packed into the action bits.
		view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, from));
		// Steps the span 20 px toward the target. From 300 to 100 the moves use 300, 280, …, 120
		// and stop within 20 px of 100.
		for (float span = from; Math.abs(span - to) >= 20; span += Math.signum(to - from) * 20) {
			view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, 2, span));
		}
		// the fingers settle back a little before they lift
		view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, 2, to + Math.signum(from - to) * 30));
		// For pinch(300, 100) the settling move is at span 130, and both lift events report 100.
		view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, to));
		view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_UP, 1, to));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MotionEvent twoFingers(long down, int action, int count, float span) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// The fingers sit symmetrically about x = 160, so a span of 100 puts them at 110 and
			// 210.
			coords[i].x = 160 + (i == 0 ? -span : span) / 2;
			coords[i].y = 200;
		}
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void refreshButtonCalmsTheHippo() {
		state.angriness = 80;
		frames(1);
		// From angriness 80, the close button resets angriness and level to 0 and restores the
		// base image.
		main.findViewById(R.id.closeButton).performClick();
		assertEquals(0, state.angriness);
		assertEquals(0, state.levelIndex);
		assertEquals(R.drawable.hippo_l1_base_sm, shown(R.id.leftBannerPanel));
	}

	@Test
	public void sessionIsSavedOnPauseWithStats() throws Exception {
		state.angriness = 70;
		frames(1);
		showBanner();
		// Clicking the banner launches the Hippo thing, which counts one more selection of it.
		main.findViewById(R.id.notificationBanner).performClick();
		int launches = StringUtils.intOrZero((Integer) state.sessionInfo.thingSelection.get("Hippo"));
		assertTrue(launches > 0);
		// Pausing saves the session; the saved memory and the stats text must match the in-memory
		// values.
		host.current.pause();

		int maxAngriness = state.sessionInfo.maxAngriness;
		assertTrue(maxAngriness > 60);
		AngryMenuInfo saved = new LoadMemoryFromDisk().loadMemory(main);
		assertEquals(maxAngriness, saved.maxAngriness);
		assertEquals(launches, (int) saved.thingSelection.get("Hippo"));
		String stats = new StatsSummary().buildStatsText();
		assertTrue(stats, stats.contains("Max Angriness: " + maxAngriness));
		assertTrue(stats, stats.contains("Favorite: Hippo(" + launches + ")"));
	}

	@Test
	public void menuButtonShowsTheBadgeAndOpensTheMenu() throws Exception {
		frames(1);
		Button menuButton = main.findViewById(R.id.menuButton);
		assertEquals(R.drawable.app_bt_menu_no_badge, shadowOf(menuButton.getBackground()).getCreatedFromResId());
		// Two queued downloads switch the menu button to the two-count badge.
		MenuState.getInstance().downloadQueue.add(new MenuThing());
		MenuState.getInstance().downloadQueue.add(new MenuThing());
		frames(1);
		assertEquals(R.drawable.app_bt_menu_2_badge, shadowOf(menuButton.getBackground()).getCreatedFromResId());

		menuButton.performClick();
		// getNextStartedActivity consumes the recorded start, so the menu key's start is checked
		// on its own.
		assertEquals(ActivityAngryMenu.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(ActivityAngryMenu.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// other keys keep their usual meaning: back closes the screen
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	private void showBanner() {
		Intent banner = new Intent("EVENT_SHOW_NOTIFICATION_BANNER").setPackage(main.getPackageName());
		// The banner carries the first of MenuState's things, serialized, as its extra.
		banner.putExtra("DTOAngryMenuThings", MenuState.getInstance().things.get(0).serialize());
		main.sendBroadcast(banner);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bannerShowsAThingHidesAndLoadsIt() {
		showBanner();
		View bannerView = main.findViewById(R.id.notificationBanner);
		assertEquals(View.VISIBLE, bannerView.getVisibility());
		assertEquals("Hippo", ((TextView) main.findViewById(R.id.bannerText)).getText().toString());
		bannerView.performClick();
		assertEquals(View.GONE, bannerView.getVisibility());
		assertEquals("Hippo", MenuState.getInstance().selected.title);

		showBanner();
		// A hide date just in the past makes the next frame hide the banner again.
		state.bannerHideDate = new Date(System.currentTimeMillis() - 1);
		frames(1);
		assertEquals(View.GONE, bannerView.getVisibility());
	}
}

/*
 * Robolectric tests of the app's ad banners and its interstitial ad screen, started through
 * AppHost. The banner slot first holds an Amazon AdLayout and falls back to a Google AdView when
 * the Amazon ad fails. It rotates back once a refresh is due and empties after a purchase
 * broadcast. A GOOGLE marketplace leaves a single Google network. The interstitial ignores back
 * and shows its close button only after its countdown.
 */
package net.briletix.angryhippo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.google.ads.AdView;

import java.time.Duration;
import java.util.Date;

import net.briletix.angryhippo.AppHost;
import net.briletix.angryhippo.R;
import net.briletix.angryhippo.state.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private static View banner(ViewGroup container) {
		// The banner is the container's first child; null means no banner is shown.
		return container.getChildCount() == 0 ? null : container.getChildAt(0);
	}

	@Test
	public void bannerRotatesAndGoesForPlusUsers() throws Exception {
		AppHost host = new AppHost();
		MainActivity main = host.startToMain();
		ViewGroup container = main.findViewById(R.id.socialDialog);
		assertEquals(2, main.adManager.adNetworks.size());
		assertTrue(banner(container) instanceof AdLayout);

		main.onAdFailedToLoad((AdLayout) banner(container), new AdError("NO_FILL", "no ad"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(banner(container) instanceof AdView);

		// Moves the last refresh into the past, so that after 300 ms of looper time the banner has
		// rotated back to the Amazon layout.
		main.adManager.lastRefresh = new Date(System.currentTimeMillis() - 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(banner(container) instanceof AdLayout);

		main.sendBroadcast(new Intent("EVENT_IN_APP_PURCHASE_SUCCESSFUL").setPackage(main.getPackageName()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(0, container.getChildCount());
	}

	@Test
	public void googleMarketplaceShowsOnlyGoogleBanners() throws Exception {
		AppHost host = new AppHost();
		MainActivity main = host.startToMain();
		// Pausing empties the banner slot. Clearing adManager makes the resume build a new manager
		// that reads the overridden marketplace value.
		host.current.pause();
		ViewGroup container = main.findViewById(R.id.socialDialog);
		assertEquals(0, container.getChildCount());

		AppState.getInstance().overridePlist.put("marketplace", "GOOGLE_PLAY");
		main.adManager = null;
		host.current.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, main.adManager.adNetworks.size());
		assertTrue(banner(container) instanceof AdView);
		assertEquals("google-phone-banner", ((AdView) banner(container)).getAdUnitId());
	}

	@Test
	public void interstitialClosesAfterTheCountdown() throws Exception {
		new AppHost().startToMain();
		ActivityController<ActivityAdScreen> controller = Robolectric.buildActivity(ActivityAdScreen.class).setup();
		ActivityAdScreen screen = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup container = screen.findViewById(R.id.advertising_banner_view);
		assertTrue(banner(container) instanceof AdLayout);
		assertEquals(AdLayout.AdSize.AD_SIZE_300x250, ((AdLayout) banner(container)).getAdSize());
		assertEquals("10", ((TextView) screen.findViewById(R.id.adText)).getText().toString());
		View close = screen.findViewById(R.id.adCloseButton);
		assertEquals(View.GONE, close.getVisibility());

		screen.onAdFailedToLoad((AdLayout) banner(container), null);
		assertTrue(banner(container) instanceof AdView);

		// Back is ignored while the countdown is still running.
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		// Shortens the countdown to two seconds; the 2.5 s real sleep lets it run out before the
		// looper is idled.
		screen.countdownSeconds = 2;
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		assertTrue(screen.isFinishing());
	}
}

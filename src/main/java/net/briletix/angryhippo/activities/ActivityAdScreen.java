package net.briletix.angryhippo.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.google.ads.Ad;
import com.google.ads.AdRequest;

import java.util.Timer;

import net.briletix.angryhippo.ApplicationAngryApp;
import net.briletix.angryhippo.R;
import net.briletix.angryhippo.ads.AdController;
import net.briletix.angryhippo.ads.AdRotatorRect;
import net.briletix.angryhippo.ads.SoundPlayer;
import net.briletix.angryhippo.components.utils.StringUtils;

/**
 * Full-screen ad page that listens to both Amazon (AdLayout) and Google (Ad) ad callbacks. Every
 * failure rotates to the next ad in adController. Every success resets the rotator's count.
 */
public class ActivityAdScreen extends Activity implements AdListener,
		com.google.ads.AdListener {

	// Application fields
	AdRotatorRect adController;

	ActivityAdScreen activity = this;

	// Scheduling fields
	private long refreshDelay = 1000l;
	/**
	 * Created with the activity, so refreshTask is posted to the UI thread's looper.
	 */
	private Handler handler = new Handler();
	private Runnable refreshTask = new AdLoadRunnable(this);

	// Feature control fields
	private boolean amazonFailoverTesting;
	private int amazonFailoverCount;

	private boolean googleFailoverTesting;
	private int googleFailoverCount;

	private int failoverLimit;

	// View components
	Button closeButton;
	int countdownSeconds;
	ImageView adImage;

	TextView adText;

	// Countdown timer
	private Timer countdownTimer;

	private View.OnClickListener closeListener;

	/**
	 * Removing before posting keeps at most one refresh pending. A delay of zero or less turns
	 * refresh off.
	 */
	final void scheduleRefresh() {
		// Re-post the refresh task after the configured refresh delay.
		if (refreshDelay > 0l) {
			handler.removeCallbacks(refreshTask);
			handler.postDelayed(refreshTask, refreshDelay);
		}
	}

	final void cancelRefresh() {
		handler.removeCallbacks(refreshTask);
	}

	/**
	 * Failover testing is off after every reset. adController is cleared so that loadAd builds a
	 * new rotator.
	 */
	public void resetState() {
		// reset ad fields
		this.adController = null;
		amazonFailoverTesting = false;
		amazonFailoverCount = 0;
		googleFailoverTesting = false;
		googleFailoverCount = 0;
		failoverLimit = 1;
	}

	/**
	 * The text is updated first. With seconds left, a one-shot task runs one second later on a
	 * Timer thread; any earlier timer is cancelled so two never tick. With no seconds left, the
	 * content is revealed at once.
	 */
	protected void startAdTimer() {
		runOnUiThread(new CountdownTextUpdater(this));
		if (countdownSeconds > 0) {
			if (countdownTimer != null) countdownTimer.cancel();
			countdownTimer = new Timer();
			countdownTimer.schedule(new CountdownTask(this), 1000L);
		} else {
			runOnUiThread(new RevealContentRunnable(this));
		}
	}

	/**
	 * Dereferences adController, so it must run after loadAd has created it in onResume.
	 */
	protected void cleanup() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		adController.hideAllAds();
		adController.clearAdViews();
		adController.destroyAds((ViewGroup) findViewById(R.id.advertising_banner_view));

		if (closeButton != null) {
			closeButton.setOnClickListener(null);
		}
		closeListener = null;
		closeButton = null;
		closeListener = null;
	}

	protected void loadAd() {
		// Initialize or re-initialize the ad manager class
		if (adController == null) {
			adController = new AdRotatorRect();
		}
		adController.showAd(this,
				(ViewGroup) findViewById(R.id.advertising_banner_view));
	}

	protected void initViews() {
		closeListener = new AdScreenCloseListener(this);

		// Load View Components
		closeButton = (Button) findViewById(R.id.adCloseButton);
		closeButton.setOnClickListener(closeListener);

		adText = (TextView) findViewById(R.id.adText);
		adImage = (ImageView) findViewById(R.id.adView);

		// Every new screen restarts the countdown at 10 seconds.
		countdownSeconds = 10;
	}

	@Override
	public void onAdCollapsed(AdLayout view) {
		// Interface function

	}

	@Override
	public void onAdExpanded(AdLayout view) {
		// Interface function

	}

	/**
	 * Does nothing when the rotator has no current ad. error may be null, as the failover test
	 * passes null, and then code and message stay empty. Exceptions while reporting are swallowed
	 * so the rotation below still happens.
	 */
	@Override
	public void onAdFailedToLoad(AdLayout view, AdError error) {
		AdController activeAd = adController.currentAd();

		if (activeAd != null) {
			if (activeAd.requestPending) {
				// Record the failed event
				SoundPlayer player = new SoundPlayer();
				player.playMusicResource(getBaseContext(), "app_ad_amazon_failure");
			}

			try {
				// Extract details of the error.
				String code = "";
				String message = "";
				if (error != null) {
					code = StringUtils.toSafeString(error.getCode());
					message = StringUtils.toSafeString(error.getMessage());
					Log.i("BAH", "code[" + code + "], msg[" + message + "], "
							+ error.toString());
				}

				// Report the failure to the ad object.
				activeAd.onAdRequestFailed(code, message);
			} catch (Exception e) {
				// IGNORE
			}
			// Republish the next ad in rotation.
			adController.rotate(this,
					(ViewGroup) findViewById(R.id.advertising_banner_view));
		}
	}

	@Override
	public void onAdLoaded(AdLayout view, AdProperties adProperties) {
		// When failover testing is on, a number of loads is treated as a
		// failure to exercise the rotation.
		if (this.amazonFailoverTesting) {
			Log.i("BAH", "Failover Testing ... [" + this.amazonFailoverCount
					+ "]");

			// With failoverLimit 1, the count goes 0 to 1 on the first load, and the second load
			// resets it and is reported as a failure. So every second load fails.
			if (this.amazonFailoverCount >= this.failoverLimit) {
				this.amazonFailoverCount = 0;
				this.onAdFailedToLoad(view, null);
				return;
			} else {
				this.amazonFailoverCount++;
			}
		}

		// Extract the AdController object to track ad events
		AdController activeAd = adController.currentAd();

		if (activeAd != null) {
			if (activeAd.requestPending) {
				// Record the successful event
				SoundPlayer player = new SoundPlayer();
				player.playMusicResource(getBaseContext(), "app_ad_success");
			}

			try {
				activeAd.onAdRequestSucceeded();
			} catch (Exception e) {
				// IGNORE
			}
			// Only a successful load resets the rotator's count.
			adController.resetCount();
		}
	}

	/**
	 * Back is ignored, so the screen is left through the close button.
	 */
	@Override
	public void onBackPressed() {
		// DO NOTHING
	}

	/**
	 * resetState runs before initViews. The close listener and the countdown are set up on a
	 * cleared state.
	 */
	@Override
	public void onCreate(Bundle aSavedState) {
		super.onCreate(aSavedState);
		this.setContentView(R.layout.activity_ad_screen);
		resetState();

		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adController.hideAllAds();
		adController.clearAdViews();
		adController.destroyAds((ViewGroup) findViewById(R.id.advertising_banner_view));
		cleanup();
	}

	@Override
	public void onDismissScreen(Ad view) {
		adController.hideAllAds();
		adController.destroyAds((ViewGroup) findViewById(R.id.advertising_banner_view));
	}

	/**
	 * The error argument is never read, and it may be null from the failover test. A fixed code
	 * and message are reported instead.
	 */
	@Override
	public void onFailedToReceiveAd(Ad view, AdRequest.ErrorCode error) {
		// Extract the AdController object to track ad events
		AdController activeAd = adController.currentAd();

		if (activeAd != null) {
			if (activeAd.requestPending) {
				// Record the failed event
				SoundPlayer player = new SoundPlayer();
				player.playMusicResource(getBaseContext(), "app_ad_google_failure");
			}

			try {
				// Details of the error.
				String code = "000";
				String message = "AdMob threw an error";

				// Report the failure to the ad object.
				activeAd.onAdRequestFailed(code, message);
			} catch (Exception e1) {
				// IGNORE
			}
			adController.rotate(this,
					(ViewGroup) findViewById(R.id.advertising_banner_view));
		}
	}

	/**
	 * Zeroing the countdown means the next startAdTimer in onResume reveals the content
	 * immediately.
	 */
	@Override
	public void onLeaveApplication(Ad view) {
		adController.hideAllAds();
		adController.clearAdViews();
		adController.destroyAds((ViewGroup) findViewById(R.id.advertising_banner_view));

		// Stop the timers
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		countdownSeconds = 0;
	}

	/**
	 * The refresh is cancelled so refreshTask cannot fire while paused. onResume schedules it
	 * again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		adController.hideAllAds();
		adController.clearAdViews();
		adController.destroyAds((ViewGroup) findViewById(R.id.advertising_banner_view));
		ApplicationAngryApp.activityPaused();
		cancelRefresh();
	}

	@Override
	public void onPresentScreen(Ad view) {
	}

	@Override
	public void onReceiveAd(Ad view) {
		// When failover testing is on, a number of loads is treated as a
		// failure to exercise the rotation.
		if (this.googleFailoverTesting) {
			if (this.googleFailoverCount >= this.failoverLimit) {
				this.googleFailoverCount = 0;
				this.onFailedToReceiveAd(view, null);
				return;
			} else {
				this.googleFailoverCount++;
			}
		}

		// Extract the AdController object to track ad events
		AdController activeAd = adController.currentAd();

		if (activeAd != null) {
			if (activeAd.requestPending) {
				// Record the successful event
				SoundPlayer player = new SoundPlayer();
				player.playMusicResource(getBaseContext(), "app_ad_success");
			}

			try {
				activeAd.onAdRequestSucceeded();
			} catch (Exception e) {
				// IGNORE
			}
			adController.resetCount();
		}
	}

	/**
	 * The countdown and refresh are started before loadAd. loadAd creates adController when it is
	 * null.
	 */
	@Override
	public void onResume() {
		super.onResume();
		ApplicationAngryApp.activityResumed();

		// start the countdown
		startAdTimer();

		// go to scheduled refresh mode
		scheduleRefresh();

		// ask new ad to be pulled in
		loadAd();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}

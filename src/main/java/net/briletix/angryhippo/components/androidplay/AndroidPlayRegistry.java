package net.briletix.angryhippo.components.androidplay;

/**
 * Holds the observer that the Google Play store's answers go to.
 */
public class AndroidPlayRegistry {

	private static AndroidPlayObserver observer = null;

	public static void register(AndroidPlayObserver newObserver) {
		observer = newObserver;
	}

	public static void unregister(AndroidPlayObserver oldObserver) {
		if (observer == oldObserver) {
			observer = null;
		}
	}

	static void purchaseStateChanged(boolean purchased) {
		if (observer != null) {
			observer.onPurchaseStateChange(purchased);
		}
	}
}

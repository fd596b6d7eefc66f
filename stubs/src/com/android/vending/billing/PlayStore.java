// Stand-in for the Google Play store's in-app billing (not the real service). It answers on the
// main thread: the store is reachable, but the user has paid for nothing, so a purchase and a
// restore both answer unpaid. Only a test's own call to grantForTest makes it answer paid.
package com.android.vending.billing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class PlayStore {

    public interface Listener {
        void onPurchaseStateChange(String productId, boolean purchased);
    }

    private static final Set<String> ownedProducts = new HashSet<String>();
    private static boolean connected = false;

    public static boolean connect() {
        connected = true;
        return true;
    }

    public static void disconnect() {
        connected = false;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void requestPurchase(String productId, Listener listener) {
        answer(productId, listener);
    }

    public static void restoreTransactions(String productId, Listener listener) {
        answer(productId, listener);
    }

    /** For tests only: the store answers that this user owns the product. */
    public static void grantForTest(String productId) {
        ownedProducts.add(productId);
    }

    /** For tests only: the store forgets the grant again. */
    public static void revokeForTest(String productId) {
        ownedProducts.remove(productId);
    }

    private static void answer(String productId, Listener listener) {
        boolean purchased = connected && ownedProducts.contains(productId);
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseStateChange(productId, purchased));
    }
}

// Stand-in for the Amazon Appstore in-app purchasing SDK (not the real SDK). It answers on the
// main thread through the registered observer: the SDK is available and there is a user id, but
// the user has paid for nothing, so a purchase fails and purchase updates hold no receipt.
// Only a test's own call to grantForTest makes it answer paid.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class PurchasingManager {

    static final String USER_ID = "stand-in-user";

    private static PurchasingObserver observer;
    private static final Set<String> entitledSkus = new HashSet<String>();
    private static int requestCount = 0;

    public static void registerObserver(PurchasingObserver newObserver) {
        observer = newObserver;
        answer(() -> observer.onSdkAvailable(true));
    }

    public static String initiateGetUserIdRequest() {
        String requestId = nextRequestId();
        answer(() -> observer.onGetUserIdResponse(new GetUserIdResponse(requestId,
                GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID)));
        return requestId;
    }

    public static String initiatePurchaseRequest(String sku) {
        String requestId = nextRequestId();
        boolean paid = entitledSkus.contains(sku);
        answer(() -> observer.onPurchaseResponse(new PurchaseResponse(requestId, USER_ID,
                paid ? PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL : PurchaseResponse.PurchaseRequestStatus.FAILED,
                paid ? new Receipt(sku, Item.ItemType.ENTITLED) : null)));
        return requestId;
    }

    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        String requestId = nextRequestId();
        Set<Receipt> receipts = new HashSet<Receipt>();
        for (String sku : entitledSkus) {
            receipts.add(new Receipt(sku, Item.ItemType.ENTITLED));
        }
        answer(() -> observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, USER_ID,
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts, Offset.BEGINNING)));
        return requestId;
    }

    /** For tests only: the store answers that this user owns the sku. */
    public static void grantForTest(String sku) {
        entitledSkus.add(sku);
    }

    /** For tests only: the store forgets the grant again. */
    public static void revokeForTest(String sku) {
        entitledSkus.remove(sku);
    }

    private static String nextRequestId() {
        return "request-" + (++requestCount);
    }

    private static void answer(Runnable response) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (observer != null) {
                response.run();
            }
        });
    }
}

// Stand-in for the Play Store's in-app billing service (com.android.vending.billing
// .IInAppBillingService), which is not rebuilt here. No store is reached: nothing has been paid
// for, so the owned list is empty and every purchase is refused. Only a test's own call to
// markBoughtForTest adds an owned product.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PlayStoreStandIn {
    /** Response codes of the in-app billing API. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    /** The billing API version this store speaks. */
    public static final int API_VERSION = 3;

    private static final Set<String> ownedSkus = new LinkedHashSet<>();

    private PlayStoreStandIn() {
    }

    /**
     * Only version 3 is answered OK; the Play Store service also accepts its later billing API
     * versions.
     */
    public static int isBillingSupported(int apiVersion) {
        return apiVersion == API_VERSION ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /**
     * The products this app owns.
     */
    public static synchronized List<String> getPurchases() {
        return new ArrayList<>(ownedSkus);
    }

    /**
     * Asks to buy a product. Nothing can be paid here: an owned product answers "already owned",
     * any other one "unavailable". Never RESULT_OK.
     */
    public static synchronized int buy(String sku) {
        return ownedSkus.contains(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_ITEM_UNAVAILABLE;
    }

    /**
     * For tests only: records the product as owned, as if it had been bought.
     */
    public static synchronized void markBoughtForTest(String sku) {
        ownedSkus.add(sku);
    }

    /**
     * For tests only: forgets every product marked by markBoughtForTest.
     */
    public static synchronized void clearForTest() {
        ownedSkus.clear();
    }
}

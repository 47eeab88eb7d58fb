package com.beldezo.ios.main.util.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.PlayStoreStandIn;

/**
 * Talks to the app store's in-app billing. startSetup must succeed before the inventory is
 * queried or a purchase is made; every result is delivered on the main looper.
 */
public class BillingHelper {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;

    /**
     * @param publicKey the store listing's public key, against which signed purchase data would
     *                  be checked. The store stand-in hands out no signed data, so it is not used
     *                  and grants nothing by itself.
     */
    public BillingHelper(Context context, String publicKey) {
        this.context = context.getApplicationContext();
    }

    public void startSetup(final OnBillingSetupListener listener) {
        int response = PlayStoreStandIn.isBillingSupported(PlayStoreStandIn.API_VERSION);
        setupDone = response == PlayStoreStandIn.RESULT_OK;
        final BillingResult result = new BillingResult(response,
                setupDone ? "Setup successful" : "Billing is not supported for " + context.getPackageName());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(result);
            }
        });
    }

    /**
     * Asks the store for the owned products.
     *
     * @throws BillingException when setup has not succeeded or the helper was disposed
     */
    public void queryInventoryAsync(final OnInventoryQueryListener listener) throws BillingException {
        checkSetupDone("queryInventory");
        final BillingInventory inventory = new BillingInventory(PlayStoreStandIn.getPurchases());
        final BillingResult result = new BillingResult(PlayStoreStandIn.RESULT_OK, "Inventory refresh successful");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    /**
     * Asks the store to sell the product; the store's purchase screen would show over the given
     * activity.
     *
     * @throws BillingException when setup has not succeeded or the helper was disposed
     */
    public void launchPurchaseFlow(Activity activity, String sku, final OnPurchaseFinishedListener listener) throws BillingException {
        checkSetupDone("launchPurchaseFlow");
        int response = PlayStoreStandIn.buy(sku);
        final BillingResult result = new BillingResult(response,
                response == PlayStoreStandIn.RESULT_OK ? "Purchase successful" : "Purchase of " + sku + " refused");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(result);
            }
        });
    }

    /**
     * Releases the store connection; the helper needs a new setup before it can be used again.
     */
    public void dispose() {
        setupDone = false;
    }

    private void checkSetupDone(String operation) throws BillingException {
        if (!setupDone) {
            throw new BillingException("Billing is not set up, cannot run " + operation);
        }
    }

    public interface OnBillingSetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnInventoryQueryListener {
        void onQueryInventoryFinished(BillingResult result, BillingInventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result);
    }

    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }
}

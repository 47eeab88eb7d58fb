/*
 * Sets up a store connection when the screen is created and enables buying only once that setup
 * succeeds. A purchase result, either from the callback or from a thrown BillingException, ends
 * the flow: success stores premium in Preferences and closes the screen, and anything else writes
 * a message to the status text. The helper is disposed when the screen is destroyed.
 */
package com.beldezo.ios.main.ui.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldezo.ios.main.util.Preferences;
import com.beldezo.ios.main.util.billing.BillingHelper;
import com.beldezo.ios.main.util.billing.BillingResult;
import com.phonex.ios12.locker.R;

/**
 * Explains premium and sells the "premium" product through the store. A completed purchase
 * turns premium on and closes the screen; a refusal shows the store's answer and stays.
 */
public class InAppBilling extends AppCompatActivity implements View.OnClickListener {

    /**
     * The product id requested from the store. It must match the id of the product sold.
     */
    private static final String SKU_PREMIUM = "premium";

    private BillingHelper billingHelper;
    private Button buyButton;
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_billing);

        statusView = (TextView) findViewById(R.id.billing_status);
        buyButton = (Button) findViewById(R.id.billing_buy_button);
        buyButton.setOnClickListener(this);
        // The button is enabled once the store connection is set up.
        buyButton.setEnabled(false);

        billingHelper = new BillingHelper(this, getString(R.string.inapp));
        // Setup finishes through a callback. If it fails, the button stays disabled and only the
        // message is shown.
        billingHelper.startSetup(new BillingHelper.OnBillingSetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (result.isSuccess()) {
                    buyButton.setEnabled(true);
                } else {
                    statusView.setText(result.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        try {
            // If the flow cannot start, it throws synchronously instead of calling the listener.
            billingHelper.launchPurchaseFlow(this, SKU_PREMIUM, new BillingHelper.OnPurchaseFinishedListener() {
                @Override
                public void onPurchaseFinished(BillingResult result) {
                    if (result.isSuccess()) {
                        // Premium is stored with the application context, so it does not depend on
                        // this activity.
                        Preferences.setPremium(getApplicationContext(), true);
                        finish();
                    } else {
                        statusView.setText(result.getMessage());
                    }
                }
            });
        } catch (BillingHelper.BillingException e) {
            statusView.setText(e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // The store connection is released before the activity is torn down.
        billingHelper.dispose();
        super.onDestroy();
    }
}

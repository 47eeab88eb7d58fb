package com.beldezo.ios.main.util.billing;

/**
 * A store response code with a message saying what it means.
 */
public class BillingResult {
    private static final String[] DESCRIPTIONS = {
            "OK",
            "User canceled",
            "Billing service unavailable",
            "Billing unavailable",
            "Item unavailable",
            "Developer error",
            "Error",
            "Item already owned",
            "Item not owned"};

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        // Codes outside the known table keep the message as given.
        if (response >= 0 && response < DESCRIPTIONS.length) {
            this.message = message + " (" + DESCRIPTIONS[response] + ")";
        } else {
            this.message = message + " (response " + response + ")";
        }
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message;
    }
}

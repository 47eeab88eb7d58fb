/*
 * Subclasses gather input and call onPasswordEntered once an entry is complete. A single listener
 * checks the entry and answers by calling reset or showError on the view it was passed.
 */
package com.caldano.lockscreentemplate.password;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Base of the password entry views: hands each completed entry to its PasswordListener.
 */
public abstract class PasswordView extends LinearLayout {
    private PasswordListener passwordListener;

    public PasswordView(Context context) {
        super(context);
    }

    public void setPasswordListener(PasswordListener passwordListener) {
        this.passwordListener = passwordListener;
    }

    /**
     * With no listener set, the entry is dropped; a later setPasswordListener replaces the earlier
     * listener.
     */
    protected void onPasswordEntered(String password) {
        if (passwordListener != null) {
            passwordListener.onPasswordEntered(this, password);
        }
    }

    /** Clears the entry. */
    public abstract void reset();

    /** Tells the user the entry was wrong and clears it. */
    public abstract void showError();
}

/*
 * Gets each finished entry together with its view, so the handler can call reset or showError on
 * that view.
 */
package com.caldano.lockscreentemplate.password;

public interface PasswordListener {
    void onPasswordEntered(PasswordView view, String password);
}

/*
 * Callbacks a screen provides for a waiting indicator and toast messages.
 */
package com.fenlalix.braincar.contact;

public interface BaseView {
    void showWaitting();
    void cancelWaitting();
    void showToast(String message);
}

/*
 * Callback pair reporting a dialog's confirm or cancel outcome.
 */
package com.miritix.k12ter.interfaces;

public interface DialogCallbackIf {
    void onConfirm();
    void onCancel();
}

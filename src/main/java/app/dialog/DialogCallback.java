/*
 * Receives the two choices a ConfirmDialog can report: continue or disconnect.
 */
package app.dialog;

public interface DialogCallback {
    void onContinue();

    void onDisconnect();
}

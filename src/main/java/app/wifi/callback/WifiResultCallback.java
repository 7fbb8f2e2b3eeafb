/*
 * The pair of outcomes of a restore; an implementer acts on whichever one is called.
 */
package app.wifi.callback;

/**
 * Result of restoring the phone's Wi-Fi and AP state.
 */
public interface WifiResultCallback {
    void onSuccess();

    void onFailure();
}

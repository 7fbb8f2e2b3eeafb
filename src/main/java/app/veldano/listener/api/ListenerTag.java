/*
 * Empty marker interface that declares no methods or constants.
 */
package app.veldano.listener.api;

public interface ListenerTag {
}

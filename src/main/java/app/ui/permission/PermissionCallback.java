/*
 * Declares no methods, so implementers gain nothing to override from it.
 */
package app.ui.permission;

public interface PermissionCallback {
}

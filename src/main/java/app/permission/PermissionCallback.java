/*
 * Contract for being notified when a permission request flow finishes.
 */
package app.permission;

public interface PermissionCallback {
    void onComplete();
}

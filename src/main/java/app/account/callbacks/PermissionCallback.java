/*
 * Callbacks for the two answers to a permission prompt; PermissionCancelListener calls onCancel.
 */
package app.account.callbacks;

public interface PermissionCallback {
    void onCancel();

    void onConfirm();
}

/*
 * Declares no methods; both dialog listeners cast it to PermissionRequestData.
 */
package app.account.callbacks;

public interface PermissionRequest {
}

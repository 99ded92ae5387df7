/*
 * Holds what one permission prompt needs: the activity, permission names and request code for
 * ActivityCompat.requestPermissions, and the callback told when the user cancels.
 */
package app.account.callbacks;

import android.app.Activity;

public final class PermissionRequestData implements PermissionRequest {
    public final Activity activity;
    public final String[] permissions;
    public final int requestCode;
    public final PermissionCallback callback;

    public PermissionRequestData(Activity paramActivity, String[] paramArrayOfString, int paramInt, PermissionCallback paramCallback) {
        this.activity = paramActivity;
        this.permissions = paramArrayOfString;
        this.requestCode = paramInt;
        this.callback = paramCallback;
    }
}

package permissions.dispatcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for the PermissionsDispatcher library, which is not served: the two checks this app
 * calls.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * True when every one of permissions is granted.
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        // Unlike the library, every permission is checked, without skipping ones the running
        // Android version does not define.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the request returned results and all are granted (an interrupted request returns
     * none).
     */
    public static boolean verifyPermissions(int... grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}

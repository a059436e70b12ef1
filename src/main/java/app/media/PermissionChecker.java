package app.media;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public final class PermissionChecker {

    /**
     * Returns false when perms is null or empty or the context is unset, because the exception
     * that follows is caught below.
     */
    public static boolean hasPermissions(String... perms) {
        try {
            final Context context = AppContext.getInstance().context;
            // Only the first requested permission is checked
            for (int i = 0; i <= 0; i++) {
                if (context.checkPermission(perms[i], Process.myPid(), Process.myUid())
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }
}

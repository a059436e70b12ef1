/*
 * Reports whether every named permission is granted to the current process, checked through the
 * shared Context, and stops at the first denial.
 */
package app.media;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public final class PermissionChecker {

    public static boolean hasPermissions(String... perms) {
        try {
            final Context context = AppContext.getInstance().context;
            for (int i = 0; i < perms.length; i++) {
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

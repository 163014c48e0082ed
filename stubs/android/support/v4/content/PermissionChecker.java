/*
 * Stand-in for the support library's PermissionChecker, which is not served: the one member that
 * Dexter 4.2.0 calls, handed on to the platform's own permission check.
 */
package android.support.v4.content;

import android.content.Context;

public final class PermissionChecker {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}

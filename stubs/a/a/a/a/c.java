/*
 * Stand-in for the crash-reporting kit's starter that PEApplication calls. It reports nothing.
 */
package a.a.a.a;

import android.content.Context;

public class c {

    public static void a(Context context, Object... kits) {
    }
}

// Stand-in for an outside class whose code is not at hand: LauncherActivity calls it first. It does nothing.
package unnamed;

import android.app.Activity;

public class u5104 {
	public static void 三(final Activity activity) {}
}

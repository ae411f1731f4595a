package rmkj.lib.read.util;

import android.content.Context;

public class RMWebUIHelper {
	/** Height of the screen in pixels. */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}

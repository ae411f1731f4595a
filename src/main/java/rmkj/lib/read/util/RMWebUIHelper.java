package rmkj.lib.read.util;

import android.content.Context;

import org.readium.sdk.android.util.ScreenUtils;

public class RMWebUIHelper {
	/** Height of the screen in pixels. */
	public static int getScreenHeight(Context context) {
		return ScreenUtils.getScreenHeight(context);
	}
}

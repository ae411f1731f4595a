/*
 * Shows short or long toasts through one shared Toast, so a new message replaces the text of the
 * current one instead of queuing another.
 */
package org.readium.sdk.android.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	private static Toast mToast;

	public ToastUtils() {
	}

	public static void toastLong(Context paramContext, String paramString) {
		if (mToast == null)
			mToast = Toast.makeText(paramContext, paramString, 1);
		else {
			mToast.setText(paramString);
			mToast.setDuration(1);
		}
		mToast.show();
	}

	public static void toastShort(Context paramContext,
			String paramString) {
		if (mToast == null)
			mToast = Toast.makeText(paramContext, paramString, 0);
		else {
			mToast.setText(paramString);
			mToast.setDuration(0);
		}
		mToast.show();
	}
}

/*
 * Reads the system brightness mode and level through a ContentResolver. It also overrides
 * brightness for one Window by scaling a 0–255 level to the 0.0–1.0 float its layout parameters
 * use.
 */
package org.readium.sdk.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

@SuppressLint("InlinedApi")
public class BrightnessHelper {
	/**
	 * Returns true only when the mode equals the automatic constant; a missing setting is logged
	 * and reported as false.
	 */
	public static boolean isAutoBrightness(ContentResolver aContentResolver) {
	    boolean automicBrightness = false;
	    try {
	        automicBrightness = Settings.System.getInt(aContentResolver,
	                Settings.System.SCREEN_BRIGHTNESS_MODE) ==  Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	    } catch (Settings.SettingNotFoundException e) {
	        e.printStackTrace();
	    }
	    return automicBrightness;
	}
	
	/**
	 * Any exception, including a missing setting, yields 0, which is the manual-mode constant.
	 */
	public static int getScreenMode(ContentResolver aContentResolver){
		int nMode;
		try {
			nMode = Settings.System.getInt(aContentResolver,Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Exception localException) {
			nMode = 0;
		}
		return nMode;
	}
	
	public static int getScreenBrightness(Activity paramActivity)
	{
	   int nBrightness = 0;
	   ContentResolver contentResolver = paramActivity.getContentResolver();
	   try
	   {
		   // The system level is usually in the range 0–255; the method returns 0 if reading
		   // fails.
		   nBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
	   }
	   catch (Exception localException)
	   {
	       localException.printStackTrace();
	   }
	   return nBrightness;
	}
	
	public static float loadSavedBrightness(Activity paramActivity)
	{
		// Returns -1 when the setting is absent instead of throwing.
		float brightness  = Settings.System.getInt(paramActivity.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, -1);
		WindowManager.LayoutParams localObject = paramActivity.getWindow().getAttributes();
		paramActivity.getWindow().setAttributes(localObject);
		return brightness;
	}
	
	public static void setScreenBrightness(int paramInt, Window paramWindow)
	{
		WindowManager.LayoutParams localObject = paramWindow.getAttributes();
		// Float division maps 255 to 1.0 and 128 to about 0.502; the value applies to this window
		// only, not to the system setting.
		localObject.screenBrightness = (paramInt / 255.0F);
		paramWindow.setAttributes(localObject);
	}
	
}

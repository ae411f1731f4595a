/*
 * Reads and writes the system screen-off timeout through Settings.System.
 */
package rmkj.lib.application.brightness;

import android.content.Context;
import android.provider.Settings;

public class RMScreenHelper {

    /**
     * 获取屏幕休眠时间
     */
    public static int getScreenOffTime(Context context) {
        // Stays 0 if the setting cannot be read.
        int screenOffTime = 0;
        try {
            screenOffTime = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return screenOffTime;
    }

    /**
     * 设置屏幕休眠时间
     *
     * @param context context
     * @param time    屏幕休眠时间
     */
    public static void setScreenOffTime(Context context, int time) {
        // SCREEN_OFF_TIMEOUT is in milliseconds, so 30000 means 30 seconds.
        Settings.System.putInt(
                context.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, time);
    }
}

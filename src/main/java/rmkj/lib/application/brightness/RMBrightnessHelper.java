/*
 * Reads and writes the system-wide brightness mode and level through Settings.System. It also sets
 * a brightness that applies only to one window through its layout params. The read methods catch
 * missing settings and return a default instead of throwing.
 */
package rmkj.lib.application.brightness;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * 屏幕亮度助手
 */
@SuppressLint("InlinedApi")
public class RMBrightnessHelper {

    /**
     * 是否自动调节屏幕亮度
     */
    public static boolean isAutoBrightness(ContentResolver resolver) {
        boolean automicBrightness = false;
        try {
            // If the mode setting does not exist, the exception is logged and the method reports
            // false (not automatic).
            automicBrightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return automicBrightness;
    }

    public static int getScreenMode(ContentResolver resolver) {
        // Defaults to 0, which equals SCREEN_BRIGHTNESS_MODE_MANUAL, when the read fails.
        int mode = 0;
        try {
            mode = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
        }
        return mode;
    }

    /**
     * 获取屏幕亮度值
     */
    public static int getScreenBrightness(Activity activity) {
        int nowBrightnessValue = 0;
        ContentResolver resolver = activity.getContentResolver();
        try {
            // On the 0 to 255 system scale; 0 is returned if the read fails.
            nowBrightnessValue = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }

    /**
     * 使本地保存的屏幕显示效果与原显示效果一致
     */
    public static float loadSavedBrightness(Activity activity) {

        // Returns -1 when the setting is absent. Otherwise it returns the raw 0 to 255 value, not
        // the 0 to 1 scale used by the window.
        float brightness = Settings.System.getInt(activity
                        .getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, -1);

        // 使本地保存的屏幕显示效果与原显示效果一致
        WindowManager.LayoutParams params = activity.getWindow()
                .getAttributes();
        // Writes the window attributes back unchanged.
        activity.getWindow().setAttributes(params);

        return brightness;
    }


    /**
     * 关闭自动调节屏幕亮度
     */
    public static void stopAutoBrightness(Activity activity) {
        // Changes the device-wide mode, so it stays in effect after this app closes.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }


    /**
     * 开启自动调节屏幕亮度
     */
    public static void startAutoBrightness(Activity activity) {
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    public static void saveScreenBrightness(int progress, ContentResolver resolver) {
        try {
            // Stores the level device-wide. This differs from setScreenBrightness, which affects
            // only one window.
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, progress);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 通过设定WindowManager.LayoutParams中的screenBrightness来设定。
     * 此方法仅仅在当前的Activity中生效，并且Activity销毁后这个值会失去。
     *
     * @param brightness 亮度值 (0-255)
     * @param window     当前窗口
     */
    public static void setScreenBrightness(int brightness, Window window) {
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        // The cast to float comes before the division. Without it, 128 / 255 would be integer
        // division and give 0. With it, 128 gives about 0.502 and 255 gives 1.0.
        float f = (float) brightness / 255;
        localLayoutParams.screenBrightness = f;
        window.setAttributes(localLayoutParams);
    }
}

/*
 * Holds the reader's display and paging preferences as a process-wide singleton. The values are
 * loaded from the default SharedPreferences when the instance is created and written back only
 * when saveSetting is called. Setters change memory alone, so a change is lost unless saveSetting
 * follows. The current ReadingTheme is derived from nightMode and themeIndex by updateTheme, which
 * reset, openSetting and the night-mode and theme-index setters call.
 */
package rmkj.android.ggebook.reading.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.f.xbnlkjdxcbs.app.BaseApplication;

@SuppressLint("CommitPrefEdits")
public class ReadingSetting {

	private static final String KEY_NIGHTMODE = "NightMode";
	private static final String KEY_BRIGHTNESS = "Brightness";
	private static final String KEY_FONTSIZE = "FontSize";
	private static final String KEY_LINESPACING = "LineSpace";
	private static final String KEY_PAGETYPE = "PageType";
	private static final String KEY_SOUNDKEY = "SoundKey";
	private static final String KEY_PAGE_TRUNING_TIME = "pageTurn";
	private static final String KEY_THEME = "Theme";

	/**
	 * Line spacing presets; the middle value, 150, is the default.
	 */
	public static final int LINE_SAPCE_MAX = 210;
	public static final int LINE_SAPCE_MIDDLE = 150;
	public static final int LINE_SAPCE_MIN = 130;
	/**
	 * Font size presets around 100 as the normal size; unlike the line spacing values, these are
	 * not final.
	 */
	public static int FONT_SMALL = 80;
	public static int FONT_NORMAL = 100;
	public static int FONT_LARGE = 120;
	public static int FONT_LARGE_X = 140;
	public static int FONT_LARGE_XX = 160;

	private Context context;
	// Setting
	private boolean nightMode = false;
	/**
	 * The 40 is replaced in the constructor, because openSetting loads the stored brightness or
	 * 100 when none is stored.
	 */
	private int brightness = 40;
	private int fontSize = FONT_NORMAL;
	private int lineSpace =LINE_SAPCE_MIDDLE;
	/**
	 * True selects swipe paging and false selects page turning, as setPaging's doc describes.
	 */
	private boolean isPaging;
	private boolean soundKeyPaging = false;
	private int PageTurningtime =0;

	private static ReadingSetting instance;

	private ReadingTheme theme;
	/**
	 * Indexes 0 to 3 select theme0 to theme3 in updateTheme; 2 is the default on load and after
	 * reset.
	 */
	private int themeIndex;
	/**
	 * 获取阅读设置单例
	 */
	public static ReadingSetting sharedInstance() {
		// The instance is created on first use from BaseApplication's context.
		if (instance == null) {
			initNewInstance(BaseApplication.getContext());
		}
		return instance;
	}

	/**
	 * Replaces any existing instance and re-reads the stored preferences with the given context;
	 * references taken earlier keep the old object.
	 */
	public static void initNewInstance(Context context) {
			instance = new ReadingSetting(context);
	}

	private ReadingSetting(Context context) {
		this.context = context;
		openSetting();
	}

	/**
	 * 设置重置
	 */
	public void reset() {
		// Restores defaults in memory only. Brightness becomes 100 and the theme index 2. Night
		// mode is cleared before updateTheme, so theme2 is picked.
		this.nightMode = false;
		this.brightness = 100;
		this.fontSize = FONT_NORMAL;
		this.lineSpace =LINE_SAPCE_MIDDLE;
		this.PageTurningtime =0;
		this.themeIndex = 2;
		updateTheme();
		isPaging = false;
		soundKeyPaging = false;
	}

	/**
	 * 获取主题设置
	 */
	public ReadingTheme getTheme() {
		return theme;
	}

	private void setTheme(ReadingTheme theme) {
		this.theme = theme;
	}

	/**
	 * 是否为夜间模式
	 */
	public boolean isNightMode() {
		return nightMode;
	}

	/**
	 * 设置是否为夜间模式
	 */

	public void setNightMode(boolean nightMode) {
		this.nightMode = nightMode;
		updateTheme();
	}

	/**
	 * 获取屏幕亮度
	 */

	public int getBrightness() {
		return this.brightness;
	}

	/**
	 * 设置屏幕亮度
	 */

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	/**
	 * 设置字体大小
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * 获取字体大小
	 */

	public int getFontSize() {
		return this.fontSize;
	}

	/**
	 * 获取行间距
	 */
	public int getLineSpace() {
		return lineSpace;
	}

	/**
	 * 设置行间距
	 */
	public void setLineSpace(int lineSpace) {
		this.lineSpace = lineSpace;
	}

	/**
	 * 设置音量键翻页设置
	 */
	public void setSoundKeyPaging(boolean soundKeyPaging) {
		this.soundKeyPaging = soundKeyPaging;
	}

	/**
	 * 获取音量键翻页设置
	 */
	public boolean getSoundKeyPaging() {
		return soundKeyPaging;
	}

	/**
	 * 是否为滑屏翻页
	 */
	public boolean isPaging() {
		return isPaging;
	}

	/**
	 * 设置为滑屏(true)或者翻页(false)
	 */
	public void setPaging(boolean pageOrSlid) {
		this.isPaging = pageOrSlid;
	}

	/**
	 * 获取主题索引
	 */
	public int getThemeIndex() {
		return this.themeIndex;
	}

	/**
	 * 设置主题索引
	 */
	public void setThemeIndex(int themeIndex) {
		// Choosing a theme leaves night mode, so the chosen colours show at once instead of being
		// masked by the night set.
		nightMode = false;
		this.themeIndex = themeIndex;
		updateTheme();
	}

	private void updateTheme() {
		// Night mode overrides themeIndex without changing it, so turning night mode off restores
		// the previously chosen theme.
		if (this.nightMode) {
			theme = ReadingTheme.night();
			return;
		}
		// Only indexes 0 to 3 match; any other value leaves the previously set theme in place.
		switch (this.themeIndex) {
		case 0:
			setTheme(ReadingTheme.theme0());
			break;
		case 1:
			setTheme(ReadingTheme.theme1());
			break;
		case 2:
			setTheme(ReadingTheme.theme2());
			break;
		case 3:
			setTheme(ReadingTheme.theme3());
			break;
		}
	}

	/**
	 * 获取自动翻页时间
	 */
	public int getPageTurningtime() {
		return PageTurningtime;
	}

	/**
	 * 设置自动翻页时间
	 */
	public void setPageTurningtime(int pTime) {
		PageTurningtime = pTime;
	}

	/**
	 * 打开阅读设置
	 */
	public void openSetting() {
		SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(context);

		// setNightMode runs updateTheme before themeIndex is loaded, so the theme it picks uses
		// the field's earlier value; the updateTheme call at the end replaces it once the stored
		// index is read.
		this.setNightMode(pf.getBoolean(KEY_NIGHTMODE, false));
		this.brightness = pf.getInt(KEY_BRIGHTNESS, 100);
		this.fontSize = pf.getInt(KEY_FONTSIZE, FONT_NORMAL);
		this.lineSpace = pf.getInt(KEY_LINESPACING, LINE_SAPCE_MIDDLE);
		this.isPaging = pf.getBoolean(KEY_PAGETYPE, false);
		this.soundKeyPaging = pf.getBoolean(KEY_SOUNDKEY, false);
		this.PageTurningtime = pf.getInt(KEY_PAGE_TRUNING_TIME, 0);
		// theme
		this.themeIndex = pf.getInt(KEY_THEME, 2);
		updateTheme();
	}

	/**
	 * 保存阅读设置
	 */
	public void saveSetting() {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
		e.putBoolean(KEY_NIGHTMODE, this.isNightMode());
		e.putInt(KEY_BRIGHTNESS, this.brightness);
		e.putInt(KEY_FONTSIZE, this.fontSize);
		e.putInt(KEY_LINESPACING, this.lineSpace);
		e.putBoolean(KEY_PAGETYPE, this.isPaging);
		e.putBoolean(KEY_SOUNDKEY, this.soundKeyPaging);
		// theme
		e.putInt(KEY_THEME, this.themeIndex);
		e.putInt(KEY_PAGE_TRUNING_TIME, PageTurningtime);
		// commit writes synchronously and returns only after the values are stored.
		e.commit();
	}

}

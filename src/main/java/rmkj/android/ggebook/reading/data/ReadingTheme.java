/*
 * Supplies the fixed colour sets for the reader: a night set and four numbered themes. Each set
 * has an ARGB background colour, an ARGB font colour, and the same font colour as a hex string.
 * Each factory builds its instance on its first call and returns that same shared object
 * afterwards. The public fields are shared by every holder, so writing one changes that theme
 * everywhere.
 */
package rmkj.android.ggebook.reading.data;

public class ReadingTheme {

	/**
	 * Int colours are 0xAARRGGBB with full alpha; each web string repeats the RGB part of the
	 * matching font colour as #RRGGBB text.
	 */
	public static final int NIGHT_BG_COLOR = 0xFF000000;
	public static final int NIGHT_FONT_COLOR = 0xFF666666;
	public static final String NIGHT_FONT_WEB_COLOR = "#666666";
	public static final int THEME_ONE_BG_COLOR = 0xFFF5F4D4;
	public static final int THEME_ONE_FONT_COLOR = 0xFF621E00;
	public static final String THEME_ONE_FONT_WEB_COLOR = "#621e00";
	public static final int THEME_TWO_BG_COLOR = 0xFFFFFFFF;
	public static final int THEME_TWO_FONT_COLOR = 0xFF000000;
	public static final String THEME_TWO_FONT_WEB_COLOR = "#000000";
	/**
	 * Theme three and night share a black background but differ in font colour, white versus grey.
	 */
	public static final int THEME_THREE_BG_COLOR = 0xFF000000;
	public static final int THEME_THREE_FONT_COLOR = 0xFFFFFFFF;
	public static final String THEME_THREE_FONT_WEB_COLOR = "#ffffff";
	public static final int THEME_ZERO_BG_COLOR = 0xFFC7EDCC;
	public static final int THEME_ZERO_FONT_COLOR = 0xFF000000;
	public static final String THEME_ZERO_FONT_WEB_COLOR = "#000000";

	private static ReadingTheme night;
	private static ReadingTheme theme1;
	private static ReadingTheme theme2;
	private static ReadingTheme theme3;
	private static ReadingTheme theme0;

	/**
	 * Read directly by callers; they are set only inside the factory methods below.
	 */
	public int backgroundColor;
	public int fontColor;
	public String fontWebColor;

	/**
	 * 获取夜间模式的颜色设置
	 */
	public static ReadingTheme night() {
		if (night == null) {
			night = new ReadingTheme();
			night.backgroundColor = NIGHT_BG_COLOR;
			night.fontColor = NIGHT_FONT_COLOR;
			night.fontWebColor = NIGHT_FONT_WEB_COLOR;
		}
		return night;
	}

	/**
	 * 获取主题1的颜色设置
	 */
	public static ReadingTheme theme1() {
		if (theme1 == null) {
			theme1 = new ReadingTheme();
			theme1.backgroundColor = THEME_ONE_BG_COLOR;
			theme1.fontColor = THEME_ONE_FONT_COLOR;
			theme1.fontWebColor = THEME_ONE_FONT_WEB_COLOR;
		}
		return theme1;
	}

	/**
	 * 获取主题2的颜色设置
	 */
	public static ReadingTheme theme2() {
		if (theme2 == null) {
			theme2 = new ReadingTheme();
			theme2.backgroundColor = THEME_TWO_BG_COLOR;
			theme2.fontColor = THEME_TWO_FONT_COLOR;
			theme2.fontWebColor = THEME_TWO_FONT_WEB_COLOR;
		}
		return theme2;
	}

	/**
	 * 获取主题3的颜色设置
	 */
	public static ReadingTheme theme3() {
		if (theme3 == null) {
			theme3 = new ReadingTheme();
			theme3.backgroundColor = THEME_THREE_BG_COLOR;
			theme3.fontColor = THEME_THREE_FONT_COLOR;
			theme3.fontWebColor = THEME_THREE_FONT_WEB_COLOR;
		}
		return theme3;
	}
	
	/**
	 * 获取主题0的颜色设置
	 */
	public static ReadingTheme theme0() {
		// ReadingSetting selects this set for theme index 0, a light green background with black
		// text.
		if (theme0 == null) {
			theme0 = new ReadingTheme();
			theme0.backgroundColor = THEME_ZERO_BG_COLOR;
			theme0.fontColor = THEME_ZERO_FONT_COLOR;
			theme0.fontWebColor = THEME_ZERO_FONT_WEB_COLOR;
		}
		return theme0;
	}

}

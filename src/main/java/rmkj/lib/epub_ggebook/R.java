package rmkj.lib.epub_ggebook;

public final class R {
	
	private R() {}
	
    public static final class menu {
		public static final int main = 2131492864;

		private menu() {}
    }
	
    public static final class id {
    	public static final int lv_main = 2131296791;
    	public static final int tv_output = 2131297193;
    	public static final int action_settings = 2131296285;
    	public static final int btn_start = 2131296424;
    	public static final int rg = 2131296944;
    	public static final int tv_up = 2131297216;
    	public static final int tv_down = 2131297174;
    	
    	public static final int btn_click = 2131296414;
    	public static final int tv_content = 2131297169;
    	public static final int tv_context = 2131297170;
    	public static final int tv_chapter_index = 2131297163;

		public static final int tv_chapter_name = 2131297164;
    	public static final int tv_search = 2131297211;
    	public static final int btn_test_find = 2131296426;
    	
    	public static final int curl = 2131296514;
    	public static final int dragLayer = 2131296550;
    	public static final int startHandle = 2131297063;
    	public static final int endHandle = 2131296562;
    	
    	public static final int spinnerImageView = 2131297044;
    	public static final int message = 2131296812;

		private id() {}
	}
		
	public static final class layout {
    	
    	public static final int activity_main = 2131427361;
    	public static final int dialog = 2131427439;
    	public static final int layout_search_result = 2131427472;
    	public static final int main = 2131427478;
    	public static final int activity_search = 2131427364;
    	public static final int activity_search_result = 2131427365;
    	public static final int activity_test = 2131427366;
		
		public static final int progress_hud = 2131427523;
		public static final int selection_drag_layer = 2131427562;

		private layout() {}
    }
	
    public static final class drawable {
    	public static final int ic_launcher = 2131231005;
    	
    	public static final int dialog_bg = 2131230952;
    	public static final int drag_left = 2131230954;
    	public static final int drag_right = 2131230955;
    	public static final int loading_img = 2131231049;
 
    	
    	public static final int load1 = 2131231036;
    	public static final int load10 = 2131231037;
    	public static final int load11 = 2131231038;
    	public static final int load12 = 2131231039;
    	public static final int load13 = 2131231040;
    	public static final int load2 = 2131231041;
    	public static final int load3 = 2131231042;
    	public static final int load4 = 2131231043;
    	public static final int load5 = 2131231044;
    	public static final int load6 = 2131231045;
    	public static final int load7 = 2131231046;
    	public static final int load8 = 2131231047;
    	public static final int load9 = 2131231048;
    	public static final int progress_hud_bg = 2131231092;
    	
    	public static final int selection_handle = 2131231132;
		public static final int spinnerbook = 2131231149;

		private drawable() {}
    }
	
    public static final class string {
    	public static final int app_name = 2131623977;
        public static final int action_settings = 2131623969;
        public static final int hello_world = 2131624070;

		private string() {}
    }
	
	 public static final class style {
		 public static final int AppThemeEpub = 2131689485;

	        public static final int AppBaseTheme = 2131689482;

	        public static final int ProgressHUD = 2131689670;

			public static final int fullscreen_dialog = 2131689883;

			private style() {}
	 }
	
    public static final class anim {
    	public static final int remote = 2130772000;

		private anim() {}
    }
	
	public static final class dimen {
		public static final int activity_horizontal_margin = 2131165259;

		public static final int activity_vertical_margin = 2131165260;

		private dimen() {}
	}
}

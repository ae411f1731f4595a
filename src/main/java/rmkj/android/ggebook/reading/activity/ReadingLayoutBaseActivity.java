/*
 * Builds the full-screen reading screen shared by the document-type subclasses, which supply the
 * document view, the document type, page positions and paging. onCreate stacks four layers in one
 * root RelativeLayout: the reading view (header, body holding the document view, footer), an
 * optional trial-end overlay, the menu overlay with its top and bottom toolbars, and a black
 * full-chapter image layer. Toolbar buttons all go to onClick, which swaps lazily built
 * brightness, font, progress and more panels into one pop-up area. Panel changes are written to
 * the ReadingSetting singleton and then passed to the document view through the ReadingUIListener
 * callbacks. setInTrial and setShelfBook must take effect before onCreate, because the trial
 * overlay and the buy entry are decided only while the layout is built; the battery receiver
 * registered in onCreate is released in onDestroy.
 */
package rmkj.android.ggebook.reading.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.UserManager;

import java.util.Timer;

import rmkj.android.ggebook.reading.BookConfig;
import rmkj.android.ggebook.reading.data.ReadingSetting;
import rmkj.android.ggebook.reading.view.RMDigitalClock;
import rmkj.android.ggebook.reading.view.RMWebContentViewTool;
import rmkj.android.ggebook.reading.view.ReadingUIListener;
import rmkj.lib.application.brightness.RMBrightnessHelper;
import rmkj.lib.read.util.RMWebUIHelper;

public abstract class ReadingLayoutBaseActivity<CustomView extends View> extends BaseActivity
		implements OnClickListener, ReadingUIListener<CustomView> {

	/**
	 * Read only once, in onCreate, to decide whether tryOverView is inflated; changing it
	 * afterwards does not add or remove the overlay.
	 */
	private boolean isInTrial = false;
	/**
	 * Used by initDialogView to show the buy entry, and by the buy paths in onClick and
	 * onClickBuy, which mark it with setTryBuy.
	 */
	private ShelfBook book;

	public boolean isInTrial() {
		return isInTrial;
	}

	public void setInTrial(boolean isInTrial) {
		this.isInTrial = isInTrial;
	}

	public void setShelfBook(ShelfBook book) {
		this.book = book;
	}

	/**
	 * 数据层面不管
	 */
	public void showTryOverView() {
		// Does nothing outside trial mode, because tryOverView is only created in onCreate when
		// isInTrial() is true; isTryOverShow records the visibility for callers.
		if (tryOverView != null) {
			isTryOverShow = true;
			tryOverView.setVisibility(View.VISIBLE);
		}
	}

	public void hideTryOverView() {
		if (tryOverView != null) {
			isTryOverShow = false;
			tryOverView.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs tryOverView to exist, so it applies only in trial mode after onCreate; it copies the
	 * book's price text into the overlay's price label.
	 */
	public void initTryOverData(ShelfBook book) {
		TextView tv_price = (TextView) tryOverView.findViewById(R.id.tv_price);
		tv_price.setText(book.getBookPrice());
	}

	private View tryOverView;

	private boolean isTryOverShow = false;

	public boolean isTryOverShow() {
		return isTryOverShow;
	}

	/**
	 * Takes apart the view tree built in onCreate from the innermost layer outward: the chapter
	 * image is removed from ivLayout before that layout is cleared, then body, reading view and
	 * root are cleared, and each field is set to null.
	 */
	protected void freeDocView() {
		docView = null;
		if (ivLayout != null) {
			if (ivFullChapter != null) {
				ivLayout.removeView(ivFullChapter);
				ivFullChapter = null;
			}
			ivLayout.removeAllViews();
			ivLayout = null;
		}
		if (bodyLayout != null) {
			bodyLayout.removeAllViews();
			bodyLayout = null;
		}
		if (readView != null) {
			readView.removeAllViews();
			readView = null;
		}
		if (fullLayout != null) {
			fullLayout.removeAllViews();
			fullLayout = null;
		}
	}

	/*
	 * fullLayout 为全屏根布局，依次添加主阅读布局 readView、试读结束视图 tryOverView、菜单视图 dialogView 和整章图片布局 ivLayout
	 */
	private RelativeLayout fullLayout;
	// 在主阅读布局上显示的菜单视图，含顶部和底部工具栏
	private View dialogView;
	// 主阅读布局，包含Head、Body、Footer
	private RelativeLayout readView;
	// Body，具体DocumentView的载体
	private RelativeLayout bodyLayout;

	// 夜间模式下隐藏的分隔线
	private View brightLine;
	private View dialogLine;
	private View dialogTopLine;

	private View headLayout;
	private View footerLayout;

	private RMDigitalClock mDigitalClock;

	private RelativeLayout mMenuTop;
	private LinearLayout mMenuBottom;

	private View fontLine;
	private View progressLine;
	private View moreLine;
	private RelativeLayout fontLayout;
	private RelativeLayout progressLayout;
	private LinearLayout layoutBrightNess;
	private LinearLayout moreLayout;
	private LinearLayout ll_contentTool;

	private CellReceiver receiver;

	public abstract BookConfig.DOC_TYPE getDocType();

	private BookConfig.DOC_TYPE doc_type;

	/**
	 * Created once by the subclass in onCreate and passed as the target of every ReadingUIListener
	 * callback fired from the panels.
	 */
	private CustomView docView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before initDialogView and the panel builders run, since they switch on
		// doc_type to hide controls for PDF.
		doc_type = getDocType();
		// Fetched before any layout exists so initReadView can place it in the body; if the
		// subclass returns null, the body stays empty.
		docView = getDocumentView(savedInstanceState);
		fullLayout = new RelativeLayout(this);
		// Children added later to a RelativeLayout draw above earlier ones, so the add order sets
		// the stacking: reading view at the bottom, then the trial overlay, the menu, and the
		// chapter image layer on top.
		fullLayout.addView(initReadView(docView), new RelativeLayout.LayoutParams(-1, -1));
		if (isInTrial()) {
			tryOverView = LayoutInflater.from(this).inflate(R.layout.reading_view_try_buy, null);
			tryOverView.setOnTouchListener(new OnTouchListener() {
				private int downIndex;
				private float downX;
				private float downY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Masking strips the pointer-index bits so multi-touch action codes still
					// match the plain cases.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						if (v.getId() == R.id.btn_buy) {
							return false;
						} else {
							// The down position is kept so that ACTION_UP can measure how far the
							// finger moved.
							downIndex = event.getActionIndex();
							downX = event.getX(downIndex);
							downY = event.getY(downIndex);
						}
						break;
					case MotionEvent.ACTION_UP:
						if (v.getId() == R.id.btn_buy) {
							return false;
						} else {
							// A right swipe hides the overlay when it moves more than 50 px to the
							// right and further horizontally than vertically; for example dx=80,
							// dy=20 hides it. A move under 10 px both ways counts as a tap and
							// toggles the menu; dx=30, dy=5 does neither.
							if ((event.getX(downIndex) - downX) > 50
									&& (event.getX(downIndex) - downX) > Math.abs(event.getY(downIndex) - downY)) {
								hideTryOverView();
							} else if (Math.abs(event.getX(downIndex) - downX) < 10
									&& Math.abs(event.getY(downIndex) - downY) < 10) {
								if (isVisiblity()) {
									hideToolView();
								} else {
									showToolView();
								}
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if (v.getId() == R.id.btn_buy) {
							return false;
						}
						break;
					}
					// Returning true consumes the gesture, so touches on the overlay never reach
					// the reading view below it.
					return true;
				}
			});
			tryOverView.findViewById(R.id.btn_buy).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickBuy();
				}
			});
			// Starts hidden; showTryOverView reveals it once the subclass decides the trial has
			// ended.
			tryOverView.setVisibility(View.GONE);
			fullLayout.addView(tryOverView, new RelativeLayout.LayoutParams(-1, -1));
		}
		fullLayout.addView(initDialogView(), new RelativeLayout.LayoutParams(-1, -1));
		// onTouchEvent returns false, so the image never consumes touches and they go to the
		// layers beneath.
		ivFullChapter = new ImageView(this) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return false;
			}
		};

		ivFullChapter.setScaleType(ScaleType.FIT_CENTER);
		ivLayout = new RelativeLayout(this);
		ivLayout.addView(ivFullChapter, new RelativeLayout.LayoutParams(-1, -1));
		ivLayout.setVisibility(View.GONE);
		ivLayout.setBackgroundColor(0xff000000);
		fullLayout.addView(ivLayout, new RelativeLayout.LayoutParams(-1, -1));
		// The menu starts hidden and appears only through showToolView.
		dialogView.setVisibility(View.GONE);
		setContentView(getContentView());
		// Each battery change updates cellTV; the receiver stays registered until onDestroy
		// unregisters it.
		receiver = new CellReceiver();
		IntentFilter ift = new IntentFilter();
		ift.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(receiver, ift);
	}

	public final View getContentView() {
		return fullLayout;
	}

	public abstract CustomView getDocumentView(Bundle savedInstanceState);

	/*
	 * 章节
	 */
	protected final void setReadChaptername(final String chapterName) {
		// Posted to the UI thread so the subclass can call it from any thread; the null check
		// covers calls made before initReadView has found the label.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (tv_head_chaptername == null) {
					return;
				}
				tv_head_chaptername.setText(chapterName);
			}
		});
	}

	/*
	 * 百分比
	 */
	protected final void setReadPercent(final float percent) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (tv_footer_percent == null) {
					return;
				}
				// The fraction is scaled to a percent with two decimals, so 0.1234 is shown as
				// "12.34%".
				String format = String.format("%.02f%%", percent * 100);
				tv_footer_percent.setText(format);
			}
		});
	}

	/**
	 * Unlike the float overload, this runs on the calling thread. readNum above totalNum shows
	 * 100% and is checked first, so 3 of 0 also gives 100%; 0 of 0 gives 0%; 3 of 8 gives 37.50%.
	 */
	protected final void setReadPercent(int readNum, int totalNum) {
		if (tv_footer_percent == null) {
			return;
		}
		float percent = 0;
		if (readNum > totalNum) {
			percent = 1;
		} else if (totalNum == 0) {
			percent = 0;
		} else {
			percent = 1.0f * readNum / totalNum;
		}

		String format = String.format("%.02f%%", percent * 100);
		tv_footer_percent.setText(format);
	}

	/*
	 * 书名
	 */
	protected final void setBookName(ShelfBook book) {
		if (tv_head_bookname == null) {
			return;
		}
		if (book == null) {
			return;
		}
		tv_head_bookname.setText(book.getBookName());
	}

	/**
	 * ivMark is the bookmark sign in the reading view. The toolbar icon is changed only while the
	 * menu is visible, because showToolView copies the state from ivMark each time the menu opens.
	 */
	protected void ShowMark() {
		ivMark.setVisibility(View.VISIBLE);
		if (isVisiblity()) {
			btnMark.setImageResource(R.mipmap.book_mark_sel);
		}
	}

	protected void HideMark() {
		ivMark.setVisibility(View.INVISIBLE);
		if (isVisiblity()) {
			btnMark.setImageResource(R.mipmap.book_mark);
		}
	}

	/**
	 * Black full-screen holder for ivFullChapter; it stays GONE until a subclass shows it.
	 */
	RelativeLayout ivLayout;
	protected ImageView ivFullChapter;

	/*
	 * DocumentView的主布局
	 */
	private final View initReadView(View docView) {
		// Inflated without a parent, so its size comes from the params given to addView in
		// onCreate.
		readView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.reading_act_main, null);
		headLayout = readView.findViewById(R.id.layout_header);
		footerLayout = readView.findViewById(R.id.layout_footer);
		cellTV = (TextView) readView.findViewById(R.id.iv_cell);
		bodyLayout = (RelativeLayout) readView.findViewById(R.id.layout_body);
		if (docView != null) {
			bodyLayout.addView(docView, new RelativeLayout.LayoutParams(-1, -1));
		}
		// White is the body's starting background until a theme is applied through
		// setViewBackgroupAndFontColor.
		bodyLayout.setBackgroundColor(0xffffffff);
		tv_head_bookname = (TextView) readView.findViewById(R.id.tv_bookname);
		tv_head_chaptername = (TextView) readView.findViewById(R.id.tv_chaptername);
		tv_footer_percent = (TextView) readView.findViewById(R.id.tv_percent);
		ivMark = (ImageView) readView.findViewById(R.id.iv_mark);

		mDigitalClock = (RMDigitalClock) readView.findViewById(R.id.dc_time);

		ll_contentTool = (LinearLayout) readView.findViewById(R.id.ll_contentTool);
		contentTool = (RMWebContentViewTool) ll_contentTool.findViewById(R.id.contentTool);
		// INVISIBLE still takes part in layout, so the tool has a measured height when
		// showContentTool places it for the first time.
		ll_contentTool.setVisibility(View.INVISIBLE);

		return readView;
	}

	private RMWebContentViewTool contentTool;
	protected boolean isShowContentTool;

	public void hideContentTool() {
		isShowContentTool = false;
		ll_contentTool.setVisibility(View.GONE);
	}

	public void setContentToolListener(RMWebContentViewTool.RMEpubContentToolListener listener) {
		contentTool.setListener(listener);
	}

	/**
	 * Places the tool 90 px below the touch point and pulls it back up so its bottom stays on
	 * screen. For example, with a screen height of 1920, a tool height of 300 and a touch at 1700,
	 * the margin 1790 plus 300 reaches 1920, so the margin becomes 1620. isBundle true hides the
	 * delete view.
	 */
	public void showContentTool(Point touch, boolean isBundle) {
		int height = RMWebUIHelper.getScreenHeight(this);
		int toolHeight = ll_contentTool.getMeasuredHeight();
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) ll_contentTool.getLayoutParams();
		if (isBundle) {
			contentTool.hideDeleteView();
		} else {
			contentTool.showDeleteView();
		}
		layout.topMargin = touch.y + 90;
		// 把超过屏幕高度的部分显示在屏幕内
		if (layout.topMargin + toolHeight >= height) {
			layout.topMargin = height - toolHeight;
		}
		ll_contentTool.setLayoutParams(layout);
		isShowContentTool = true;
		ll_contentTool.setVisibility(View.VISIBLE);
	}

	/**
	 * Places the tool around a selection inside the body. It goes above the selection when
	 * rect.top exceeds the tool height plus 40, for example tool 200 and top 300 give topMargin
	 * 100 with setup(1). It goes below at rect.bottom plus 40 with setup(0) when there is that
	 * much room. Otherwise it sits at the vertical midpoint, and setup is not called.
	 */
	public void showContentTool(Rect rect, boolean isBundle) {
		int bodyHeight = bodyLayout.getMeasuredHeight();
		int toolHeight = ll_contentTool.getMeasuredHeight();
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) ll_contentTool.getLayoutParams();
		if (rect.top > toolHeight + 40) {// 选中框上面放得下，放在选中框的上面
			contentTool.setup(1);
			layout.topMargin = rect.top - toolHeight;
		} else if (rect.bottom < bodyHeight - toolHeight - 40) {// 选中框下面放得下，放在选中框的下面
			contentTool.setup(0);
			layout.topMargin = rect.bottom + 40;
		} else {// 放在选中框的中间位置
			layout.topMargin = (rect.top + rect.bottom) / 2;
		}
		ll_contentTool.setLayoutParams(layout);
		isShowContentTool = true;
		ll_contentTool.setVisibility(View.VISIBLE);
	}

	/*
	 * 亮度 减
	 */
	private static final int BRIGHT_MIN = 10;
	/*
	 * 亮度 加
	 */
	private static final int BRIGHT_MAX = 255;
	/*
	 * 分页 慢
	 */
	private static final int AUTO_PAING_MIN = 0;
	/*
	 * 分页 快
	 */
	private static final int AUTO_PAING_MAX = 6;

	private TextView tv_pro, tv_head_bookname, tv_head_chaptername, tv_footer_percent;
	private TextView cellTV;
	private ImageView ivMark;
	private ImageButton btnMark;
	private RadioButton btnTheme0, btnTheme1, btnTheme2, btnTheme3, btnLineSpacingMax, btnLineSpacingMiddle,
			btnLineSpacingSmall;
	private ToggleButton btnSoundKey, btnNightMode;
	private SeekBar skbBrightness;

	/*
	 * 底部菜单
	 */
	@SuppressLint("NewApi")
	private final View initDialogView() {
		// Every toolbar button registers this activity as its listener, so all menu clicks go
		// through onClick.
		dialogView = LayoutInflater.from(this).inflate(R.layout.reading_act_main_dialog, null);
		dialogView.findViewById(R.id.btn_brightness).setOnClickListener(this);
		((ImageView) dialogView.findViewById(R.id.btn_font)).setOnClickListener(this);
		dialogView.findViewById(R.id.btn_progress).setOnClickListener(this);
		dialogView.findViewById(R.id.btn_more).setOnClickListener(this);
		popLinearlayout = (LinearLayout) dialogView.findViewById(R.id.ll_popup);
		dialogView.findViewById(R.id.btnReturn).setOnClickListener(this);
		dialogView.findViewById(R.id.btnMenu).setOnClickListener(this);
		mMenuBottom = (LinearLayout) dialogView.findViewById(R.id.layout_tool_bottom);
		mMenuTop = (RelativeLayout) dialogView.findViewById(R.id.layout_tool_top);

		dialogLine = dialogView.findViewById(R.id.dialog_line);
		dialogTopLine = dialogView.findViewById(R.id.dialog_top_line);

		// The buy entry is visible only for a book that is in trial, which needs setShelfBook to
		// have been called before onCreate.
		if (book != null && book.isTrial()) {
			dialogView.findViewById(R.id.istryreadbuy).setVisibility(book.isTrial() ? View.VISIBLE : View.GONE);
		} else {
			dialogView.findViewById(R.id.istryreadbuy).setVisibility(View.GONE);
		}
		dialogView.findViewById(R.id.istryreadbuy).setOnClickListener(this);
		btnMark = (ImageButton) dialogView.findViewById(R.id.btnMark);
		btnMark.setOnClickListener(this);
		// EPUB gets a search listener, and PDF hides the search button.
		switch (doc_type) {
		case EPUB:
			dialogView.findViewById(R.id.btnSearch).setOnClickListener(this);
			break;
		case PDF:
			dialogView.findViewById(R.id.btnSearch).setVisibility(View.GONE);
			break;
		}
		return dialogView;
	}

	/**
	 * The toolbar button that is currently selected; setViewSelected, onClick and showToolView
	 * share it to keep at most one button highlighted.
	 */
	private View mTemp;
	private LinearLayout popLinearlayout;

	/**
	 * Moves the selected state from the previous button to v, so only one toolbar button shows as
	 * selected; selecting the same view again changes nothing.
	 */
	private final void setViewSelected(View v) {
		if (mTemp == v) {
			return;
		} else if (mTemp == null) {
			mTemp = v;
			mTemp.setSelected(true);
			return;
		} else {
			mTemp.setSelected(false);
			mTemp = v;
			mTemp.setSelected(true);
			return;
		}
	}

	/**
	 * Shared layout params for every panel added to the pop-up area; onClick sets their gravity to
	 * bottom before each use.
	 */
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
	LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-1, 400);
	/**
	 * The progress panel's seek bar; it is assigned only when that panel is first built, so the
	 * updateProgress methods check it for null.
	 */
	SeekBar seekBar = null;

	@Override
	public void onClick(View view) {
		/*
		 * 暂存View，策略是两次点击同一个View，认为是 取消
		 */
		if (mTemp == view) {
			view.setSelected(false);
			popLinearlayout.removeAllViews();
			mTemp = null;
			return;
		} else {
			params.gravity = Gravity.BOTTOM;
			switch (view.getId()) {
			case R.id.btnMenu:
				setViewSelected(view);
				popLinearlayout.removeAllViews();
				onClickMenu();
				break;
			case R.id.btnSearch:
				setViewSelected(view);
				popLinearlayout.removeAllViews();
				onClickSearch();
				break;
			case R.id.btnMark:
				setViewSelected(view);
				popLinearlayout.removeAllViews();
				onClickMark();
				break;
			case R.id.btnReturn:
				// Leaves through onClickFinish without marking the book.
				onClickFinish();
				break;
			case R.id.istryreadbuy:
				// Marks the book for purchase and leaves at once; unlike onClickBuy, this path
				// does not check whether the user is logged in.
				book.setTryBuy(true);
				onClickFinish();
				break;
			case R.id.btn_brightness:
				setViewSelected(view);
				popLinearlayout.removeAllViews();
				// Panels are cached and reused, so removeAllViews first detaches the previous
				// panel before the next one is added.
				popLinearlayout.addView(getBrightnessWindow(), params);
				break;
			case R.id.btn_font:
				setViewSelected(view);
				popLinearlayout.removeAllViews();
				popLinearlayout.addView(getFontWindow(), params);
				break;
			case R.id.btn_progress:
				setViewSelected(view);
				popLinearlayout.removeAllViews();
				popLinearlayout.addView(getProgressWindow(), params);
				break;
			case R.id.btn_more:
				setViewSelected(view);
				popLinearlayout.removeAllViews();
				popLinearlayout.addView(getMoreWindow(), params);
				break;
			}
		}
	}

	/**
	 * RESULT_OK with the book marked to buy, as the menu's buy entry marks it, tells the caller the
	 * user chose to buy. If the user is not logged in, the screen stays open and a message is shown.
	 */
	protected void onClickBuy() {
		if (UserManager.isLogin()) {
			book.setTryBuy(true);
			setResult(RESULT_OK);
			finish();
		} else {
			showMessage("您未登录，请先登录");
		}
	}

	/**
	 * The menu overlay's visibility is the single test for whether the toolbars are showing.
	 */
	public final boolean isVisiblity() {
		return dialogView.getVisibility() == View.VISIBLE;
	}

	public final void hideToolView() {
		LogUtil.e("hide");
		dialogView.setVisibility(View.GONE);
	}

	/**
	 * Copies the bookmark state from ivMark to the toolbar icon, then opens the menu with no
	 * button selected and the pop-up area empty.
	 */
	public final void showToolView() {
		if (ivMark.getVisibility() == View.VISIBLE) {
			btnMark.setImageResource(R.mipmap.book_mark_sel);
		} else {
			btnMark.setImageResource(R.mipmap.book_mark);
		}
		dialogView.setVisibility(View.VISIBLE);
		if (mTemp != null) {
			mTemp.setSelected(false);
		}
		mTemp = null;
		popLinearlayout.removeAllViews();
	}

	/*
	 * 字体调整窗口
	 */
	private View fontWindow = null;

	/**
	 * Built once and cached, so later calls return the same view with its listeners and current
	 * control states.
	 */
	protected View getFontWindow() {
		if (fontWindow == null) {
			fontWindow = initFontWindow();
		}
		return fontWindow;
	}

	private View commentWindow = null;

	/**
	 * Unlike the other panel getters, this one reloads the comment data every time it is
	 * requested.
	 */
	protected View getCommentWindow() {
		if (commentWindow == null) {
			commentWindow = initCommentWindow();
		}
		loadCommentData();
		return commentWindow;
	}

	private View brightenessWindow = null;

	protected View getBrightnessWindow() {
		if (brightenessWindow == null) {
			brightenessWindow = initBrightPopuptWindow();
		}
		return brightenessWindow;
	}

	/**
	 * Captured when the brightness panel is first built; onDestroy restores it only if it is above
	 * BRIGHT_MIN, so a panel that was never opened leaves it at 0 and nothing is restored.
	 */
	private int systemCurrentBrightenss;// 设置前的系统亮度

	private ListView commentListView;

	/**
	 * commentListView exists only after initCommentWindow has run.
	 */
	public void setCommentList(BaseAdapter adapter) {
		commentListView.setAdapter(adapter);
	}

	/**
	 * The write button shows linear_comment_commit and hides linear_comment_listlayout. Commit
	 * switches them back, passes the typed text to onCommentCommit even when it is empty, and then
	 * clears the input.
	 */
	protected View initCommentWindow() {
		View commentView = getLayoutInflater().inflate(R.layout.reading_control_comment, null);
		// The shared listener consumes touches on the panel so they do not fall through to the
		// layers beneath.
		commentView.setOnTouchListener(ontouch);
		commentListView = (ListView) commentView.findViewById(R.id.lv_comment);
		final View listViewView = commentView.findViewById(R.id.linear_comment_commit);
		final View commitViewView = commentView.findViewById(R.id.linear_comment_listlayout);
		final EditText edittext = (EditText) commentView.findViewById(R.id.et_create);
		Button btnWrite = (Button) commentView.findViewById(R.id.btn_write);
		listViewView.setVisibility(View.GONE);
		commitViewView.setVisibility(View.VISIBLE);
		btnWrite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listViewView.setVisibility(View.VISIBLE);
				commitViewView.setVisibility(View.GONE);
			}
		});
		Button btnCommit = (Button) commentView.findViewById(R.id.btn_commit);
		btnCommit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listViewView.setVisibility(View.GONE);
				commitViewView.setVisibility(View.VISIBLE);
				String content = edittext.getText().toString();
				onCommentCommit(content);
				edittext.setText("");
			}
		});
		return commentView;
	}

	/**
	 * Every target is checked for null because each panel is built lazily. Each panel builder
	 * calls this after looking up its own views, so a panel opened later still takes on the
	 * current mode.
	 */
	private void setBrightNightMode(boolean nightMode) {
		if (nightMode) {
			if (layoutBrightNess != null)
				layoutBrightNess.setBackgroundResource(R.color.s_bright_night_bg);
			if (brightLine != null)
				brightLine.setVisibility(View.GONE);
			if (dialogLine != null)
				dialogLine.setVisibility(View.GONE);
			if (dialogTopLine != null)
				dialogTopLine.setVisibility(View.GONE);

			if (mMenuTop != null)
				mMenuTop.setBackgroundResource(R.color.s_bright_night_bg);
			if (mMenuBottom != null)
				mMenuBottom.setBackgroundResource(R.color.s_bright_night_bg);

			if (fontLayout != null)
				fontLayout.setBackgroundResource(R.color.s_bright_night_bg);
			if (fontLine != null)
				fontLine.setVisibility(View.GONE);

			if (progressLayout != null)
				progressLayout.setBackgroundResource(R.color.s_bright_night_bg);
			if (progressLine != null)
				progressLine.setVisibility(View.GONE);

			if (moreLine != null)
				moreLine.setVisibility(View.GONE);
			if (moreLayout != null)
				moreLayout.setBackgroundResource(R.color.s_bright_night_bg);
		} else {

			if (layoutBrightNess != null)
				layoutBrightNess.setBackgroundResource(R.color.white);
			if (brightLine != null)
				brightLine.setVisibility(View.VISIBLE);
			if (dialogLine != null)
				dialogLine.setVisibility(View.VISIBLE);
			if (dialogTopLine != null)
				dialogTopLine.setVisibility(View.VISIBLE);

			if (mMenuTop != null)
				mMenuTop.setBackgroundResource(R.color.white);
			if (mMenuBottom != null)
				mMenuBottom.setBackgroundResource(R.color.white);

			if (fontLayout != null)
				fontLayout.setBackgroundResource(R.color.white);
			if (fontLine != null)
				fontLine.setVisibility(View.VISIBLE);

			if (progressLayout != null)
				progressLayout.setBackgroundResource(R.color.white);
			if (progressLine != null)
				progressLine.setVisibility(View.VISIBLE);

			if (moreLine != null)
				moreLine.setVisibility(View.VISIBLE);
			if (moreLayout != null)
				moreLayout.setBackgroundResource(R.color.white);
		}
	}

	protected View initBrightPopuptWindow() {
		View brightWindow = getLayoutInflater().inflate(R.layout.reading_control_brightness, null);
		brightWindow.setOnTouchListener(ontouch);
		skbBrightness = (SeekBar) brightWindow.findViewById(R.id.skbBrightness);
		View decreateBrightnessView = brightWindow.findViewById(R.id.btnDecreateBrightness);
		View increaseBrightnessView = brightWindow.findViewById(R.id.btnIncreaseBrightness);
		layoutBrightNess = (LinearLayout) brightWindow.findViewById(R.id.layout_brightness);
		brightLine = brightWindow.findViewById(R.id.bright_line);
		btnNightMode = (ToggleButton) brightWindow.findViewById(R.id.btnNightMode);
		btnNightMode.setChecked(ReadingSetting.sharedInstance().isNightMode());
		skbBrightness.setMax(BRIGHT_MAX);
		// Saved before any brightness is applied here, so onDestroy can put the window back to
		// this value.
		systemCurrentBrightenss = RMBrightnessHelper.getScreenBrightness(this);
		setBrightNightMode(ReadingSetting.sharedInstance().isNightMode());
		skbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// The progress argument is replaced by the bar's value and raised to at least
			// BRIGHT_MIN, so a drag to 4 applies 10.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				progress = seekBar.getProgress();
				progress = progress <= BRIGHT_MIN ? BRIGHT_MIN : progress;
				setBrightness(progress);
			}
		});

		// Set after the listener is attached, so a saved value other than 0 fires
		// onProgressChanged and is applied to the window as soon as the panel is built.
		skbBrightness.setProgress(ReadingSetting.sharedInstance().getBrightness());
		decreateBrightnessView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Steps down by 10 and floors at 0 on the bar, but setBrightness raises the
				// applied value, so 15 becomes 5 on the bar and 10 on screen.
				int progress = Math.max(skbBrightness.getProgress() - 10, 0);
				skbBrightness.setProgress(progress);
				setBrightness(progress);
			}
		});
		increaseBrightnessView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int progress = Math.min(skbBrightness.getProgress() + 10, BRIGHT_MAX);
				skbBrightness.setProgress(progress);
				setBrightness(progress);
			}
		});

		// Switch
		btnNightMode.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			// Saves the mode first, then repaints the frame with the theme colors, tells the
			// document view, and restyles the panels to match.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ReadingSetting.sharedInstance().setNightMode(isChecked);
				setViewBackgroupAndFontColor(ReadingSetting.sharedInstance().getTheme().backgroundColor,
						ReadingSetting.sharedInstance().getTheme().fontColor);
				onBrightnessNightMode(docView, isChecked);
				setBrightNightMode(ReadingSetting.sharedInstance().isNightMode());
			}
		});

		// PDF has no night-mode row.
		switch (doc_type) {
		case PDF:
			brightWindow.findViewById(R.id.linear_nightmode).setVisibility(View.GONE);
			break;
		}
		return brightWindow;
	}

	/**
	 * Clamps to BRIGHT_MIN, stores the value, and applies it through the activity window rather
	 * than the system setting.
	 */
	public void setBrightness(int progress) {
		progress = Math.max(progress, BRIGHT_MIN);
		ReadingSetting.sharedInstance().setBrightness(progress);
		RMBrightnessHelper.setScreenBrightness(progress, getWindow());
	}

	@Override
	protected void onStop() {
		// Settings are saved on every stop, so changes survive even if the activity is later
		// destroyed without onDestroy.
		ReadingSetting.sharedInstance().saveSetting();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Puts back the brightness recorded when the brightness panel was built, and only when it
		// is above BRIGHT_MIN.
		if (systemCurrentBrightenss > BRIGHT_MIN) {
			RMBrightnessHelper.setScreenBrightness(systemCurrentBrightenss, getWindow());
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Paints the document view and every frame layer with one background, and the header, footer
	 * and clock text with the font color; docView must be set.
	 */
	protected void setViewBackgroupAndFontColor(int backGroundColor, int fontColor) {
		docView.setBackgroundColor(backGroundColor);
		readView.setBackgroundColor(backGroundColor);
		headLayout.setBackgroundColor(backGroundColor);
		footerLayout.setBackgroundColor(backGroundColor);
		bodyLayout.setBackgroundColor(backGroundColor);
		tv_head_bookname.setTextColor(fontColor);
		tv_head_chaptername.setTextColor(fontColor);
		tv_footer_percent.setTextColor(fontColor);
		mDigitalClock.setTextColor(fontColor);
	}

	protected View initFontWindow() {
		View fontWindow = getLayoutInflater().inflate(R.layout.reading_control_font, null);
		fontWindow.setOnTouchListener(ontouch);
		ImageView btnFontIncrease = (ImageView) fontWindow.findViewById(R.id.btnFontIncrease);
		ImageView btnFontDecrease = (ImageView) fontWindow.findViewById(R.id.btnFontDecrease);
		final TextView fontSize = (TextView) fontWindow.findViewById(R.id.tv_font_size);
		fontSize.setText(ReadingSetting.sharedInstance().getFontSize() + "");
		fontLayout = (RelativeLayout) fontWindow.findViewById(R.id.layout_font);
		fontLine = fontWindow.findViewById(R.id.font_line);

		setBrightNightMode(ReadingSetting.sharedInstance().isNightMode());

		btnFontIncrease.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int fontSize1 = ReadingSetting.sharedInstance().getFontSize();
				// An increase is refused once the size is at or above FONT_LARGE_XX; otherwise it
				// adds 20. The new size is stored before onFontSize runs, so the callback can read
				// it.
				if (fontSize1 >= ReadingSetting.FONT_LARGE_XX) {
					return;
				} else {
					fontSize1 += 20;
				}
				ReadingSetting.sharedInstance().setFontSize(fontSize1);
				fontSize.setText(fontSize1 + "");
				// The direction string "A+" or "A-" tells the document view which way the size
				// changed.
				onFontSize(docView, "A+");
			}
		});
		btnFontDecrease.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int fontSize1 = ReadingSetting.sharedInstance().getFontSize();
				// A decrease is refused once the size is at or below FONT_SMALL; otherwise it
				// subtracts 20.
				if (fontSize1 <= ReadingSetting.FONT_SMALL) {
					return;
				} else {
					fontSize1 -= 20;
				}
				ReadingSetting.sharedInstance().setFontSize(fontSize1);
				fontSize.setText(fontSize1 + "");
				onFontSize(docView, "A-");
			}
		});

		btnLineSpacingMax = (RadioButton) fontWindow.findViewById(R.id.btnLineSpacingMax);
		btnLineSpacingMiddle = (RadioButton) fontWindow.findViewById(R.id.btnLineSpacingMiddle);
		btnLineSpacingSmall = (RadioButton) fontWindow.findViewById(R.id.btnLineSpacingSmall);

		// The stored line spacing 130, 150 or 210 checks the Max, Middle or Small button; any
		// other value leaves none checked. applyReadingSetting uses the same three values.
		switch (ReadingSetting.sharedInstance().getLineSpace()) {
		case 130:
			btnLineSpacingMax.setChecked(true);
			break;
		case 150:
			btnLineSpacingMiddle.setChecked(true);
			break;
		case 210:
			btnLineSpacingSmall.setChecked(true);
			break;
		}

		btnLineSpacingMax.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ReadingSetting.sharedInstance().setLineSpace(130);
				onFontSpacing(docView, ReadingSetting.sharedInstance().getLineSpace());
			}
		});
		btnLineSpacingMiddle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ReadingSetting.sharedInstance().setLineSpace(150);
				onFontSpacing(docView, ReadingSetting.sharedInstance().getLineSpace());
			}
		});
		btnLineSpacingSmall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ReadingSetting.sharedInstance().setLineSpace(210);
				onFontSpacing(docView, ReadingSetting.sharedInstance().getLineSpace());
			}
		});
		// The spacing row appears only for EPUB and TEXT.
		switch (doc_type) {
		case EPUB:
			fontWindow.findViewById(R.id.linear_fontspace).setVisibility(View.VISIBLE);
			break;
		case TEXT:
			fontWindow.findViewById(R.id.linear_fontspace).setVisibility(View.VISIBLE);
			break;
		case PDF:
			fontWindow.findViewById(R.id.linear_fontspace).setVisibility(View.GONE);
			break;
		}

		return fontWindow;
	}

	protected abstract int getCurrentPoistion();

	protected abstract int getTotalPosition();

	protected abstract boolean hasNextPage();

	private View progressWindow = null;

	/**
	 * Lazily builds and caches the progress panel, like the other panel getters.
	 */
	protected View getProgressWindow() {
		if (progressWindow == null) {
			progressWindow = initProgressPopuptWindow();
		}
		return progressWindow;
	}

	/**
	 * A non-positive total becomes 1 for the bar's range, while the label reads positions from the
	 * subclass; for example, current 4 of 10 reads "5/10".
	 */
	protected void updateProgressTotal(int total) {
		if (total <= 0) {
			total = 1;
		}
		if (seekBar != null) {
			seekBar.setMax(total);
		}
		if (tv_pro != null) {
			tv_pro.setText(getCurrentPoistion() + 1 + "/" + getTotalPosition());
		}
	}

	protected void updateProgressValue(int progress) {
		if (seekBar != null) {
			seekBar.setProgress(progress);
		}
		if (tv_pro != null) {
			tv_pro.setText(getCurrentPoistion() + 1 + "/" + getTotalPosition());
		}
	}

	/**
	 * The bar's range is total minus 1 because positions start at 0, and the label adds 1 for
	 * display.
	 */
	protected View initProgressPopuptWindow() {
		View progressWin = getLayoutInflater().inflate(R.layout.reading_control_progress, null);
		progressWin.setOnTouchListener(ontouch);
		seekBar = (SeekBar) progressWin.findViewById(R.id.SkbProgress);
		tv_pro = (TextView) progressWin.findViewById(R.id.progress_text);
		progressLayout = (RelativeLayout) progressWin.findViewById(R.id.layout_progress);
		progressLine = progressWin.findViewById(R.id.progress_line);

		setBrightNightMode(ReadingSetting.sharedInstance().isNightMode());

		seekBar.setMax(getTotalPosition() - 1);
		seekBar.setProgress(getCurrentPoistion());
		tv_pro.setText(getCurrentPoistion() + 1 + "/" + getTotalPosition());
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags navigate; setProgress calls from updateProgressValue fire this
				// listener too, and they must not move the document.
				if (fromUser) {
					onProgressChangePosition(docView, seekBar.getProgress());
					tv_pro.setText((seekBar.getProgress() + 1) + "/" + getTotalPosition());
				}
			}
		});

		ImageView btnNextChapter = (ImageView) progressWin.findViewById(R.id.iv_next_chapter);
		ImageView btnPrevChapter = (ImageView) progressWin.findViewById(R.id.iv_prev_chapter);
		btnNextChapter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onProgressNextChapter(docView);
			}
		});
		btnPrevChapter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onProgressPrevChapter(docView);
			}
		});

		// PDF hides the previous and next chapter buttons.
		switch (doc_type) {
		case PDF:
			progressWin.findViewById(R.id.linear_chapter).setVisibility(View.GONE);
			break;
		}
		return progressWin;
	}

	private View moreWindow = null;

	protected View getMoreWindow() {
		if (moreWindow == null) {
			moreWindow = initMorePopuptWindow();
		}
		return moreWindow;
	}

	/*
	 * 更多，扩展功能按钮
	 */
	protected View initMorePopuptWindow() {
		View morePopuptWindow = getLayoutInflater().inflate(R.layout.reading_control_more, null);
		morePopuptWindow.setOnTouchListener(ontouch);
		btnTheme0 = (RadioButton) morePopuptWindow.findViewById(R.id.btnTheme0);
		btnTheme1 = (RadioButton) morePopuptWindow.findViewById(R.id.btnTheme1);
		btnTheme2 = (RadioButton) morePopuptWindow.findViewById(R.id.btnTheme2);
		btnTheme3 = (RadioButton) morePopuptWindow.findViewById(R.id.btnTheme3);

		moreLine = morePopuptWindow.findViewById(R.id.more_line);
		moreLayout = (LinearLayout) morePopuptWindow.findViewById(R.id.layout_more);

		setBrightNightMode(ReadingSetting.sharedInstance().isNightMode());

		// Theme indexes 0 to 3 map to the four theme buttons; any other index leaves none checked.
		switch (ReadingSetting.sharedInstance().getThemeIndex()) {
		case 0:
			btnTheme0.setChecked(true);
			break;
		case 1:
			btnTheme1.setChecked(true);
			break;
		case 2:
			btnTheme2.setChecked(true);
			break;
		case 3:
			btnTheme3.setChecked(true);
			break;
		}
		btnTheme0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The index is stored before getTheme is read, so the colors applied belong to the
				// newly chosen theme; the document view then receives the index as a string.
				ReadingSetting.sharedInstance().setThemeIndex(0);
				setViewBackgroupAndFontColor(ReadingSetting.sharedInstance().getTheme().backgroundColor,
						ReadingSetting.sharedInstance().getTheme().fontColor);
				onMoreTheme(docView, "0");
			}
		});
		btnTheme1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ReadingSetting.sharedInstance().setThemeIndex(1);
				setViewBackgroupAndFontColor(ReadingSetting.sharedInstance().getTheme().backgroundColor,
						ReadingSetting.sharedInstance().getTheme().fontColor);
				onMoreTheme(docView, "1");
			}
		});
		btnTheme2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ReadingSetting.sharedInstance().setThemeIndex(2);
				setViewBackgroupAndFontColor(ReadingSetting.sharedInstance().getTheme().backgroundColor,
						ReadingSetting.sharedInstance().getTheme().fontColor);
				onMoreTheme(docView, "2");
			}
		});
		btnTheme3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ReadingSetting.sharedInstance().setThemeIndex(3);
				setViewBackgroupAndFontColor(ReadingSetting.sharedInstance().getTheme().backgroundColor,
						ReadingSetting.sharedInstance().getTheme().fontColor);
				onMoreTheme(docView, "3");
			}
		});

		btnSoundKey = (ToggleButton) morePopuptWindow.findViewById(R.id.btnSingType);
		btnSoundKey.setChecked(ReadingSetting.sharedInstance().getSoundKeyPaging());
		// Only stores the flag; onKeyDown and onKeyUp read it on each key event.
		btnSoundKey.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ReadingSetting.sharedInstance().setSoundKeyPaging(isChecked);
			}
		});

		switch (doc_type) {
		case PDF:
			morePopuptWindow.findViewById(R.id.linear_more_readmode).setVisibility(View.GONE);
			break;
		}

		return morePopuptWindow;
	}

	/**
	 * Returns true for every event, so a panel absorbs all touches inside it.
	 */
	private class NoTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case (MotionEvent.ACTION_DOWN):
				break;
			case (MotionEvent.ACTION_MOVE):
				break;
			case (MotionEvent.ACTION_UP):
				break;
			}
			return true;
		}
	}

	private ReadingLayoutBaseActivity<CustomView>.NoTouchListener ontouch = new NoTouchListener();

	protected abstract void upPage();

	protected abstract void nextPage();

	protected abstract boolean isShowComment();

	/**
	 * With volume-key paging on, releasing volume up turns back a page and volume down turns
	 * forward; other keys and the off state fall back to default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (ReadingSetting.sharedInstance().getSoundKeyPaging()) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				upPage();
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				nextPage();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * The press is also consumed so the system does not change the volume for keys that onKeyUp
	 * uses to turn pages.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (ReadingSetting.sharedInstance().getSoundKeyPaging()) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private class CellReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// level 当前电量
			int current = intent.getExtras().getInt("level");
			// 总电量
			int total = intent.getExtras().getInt("scale");
			// Integer percent of level over scale; for example, 45 of 50 shows "90%".
			int precent = current * 100 / total;
			cellTV.setText(precent + "%");
		}
	}

	@Override
	public String getActivityCenterTitle() {
		return null;
	}

	/**
	 * Forces the more and brightness panels to exist so their controls can be set; spacing buttons
	 * are updated only if the font panel was already built. Checking the night toggle or moving
	 * the brightness bar fires their listeners, which write to the shared ReadingSetting instance
	 * and apply the change.
	 */
	public void applyReadingSetting(ReadingSetting setting) {
		getMoreWindow();
		getBrightnessWindow();
		if (btnNightMode != null)
			btnNightMode.setChecked(setting.isNightMode());
		if (btnLineSpacingSmall != null && btnLineSpacingMiddle != null && btnLineSpacingMiddle != null) {
			if (setting.getLineSpace() == 210) {
				btnLineSpacingSmall.setChecked(true);
				btnLineSpacingMiddle.setChecked(false);
				btnLineSpacingMax.setChecked(false);
			} else if (setting.getLineSpace() == 150) {
				btnLineSpacingSmall.setChecked(false);
				btnLineSpacingMiddle.setChecked(true);
				btnLineSpacingMax.setChecked(false);
			} else if (setting.getLineSpace() == 130) {
				btnLineSpacingSmall.setChecked(false);
				btnLineSpacingMiddle.setChecked(false);
				btnLineSpacingMax.setChecked(true);
			}
		}

		if (btnTheme0 != null && btnTheme1 != null && btnTheme2 != null && btnTheme3 != null) {
			if (setting.getThemeIndex() == 0) {
				btnTheme0.setChecked(true);
				btnTheme1.setChecked(false);
				btnTheme2.setChecked(false);
				btnTheme3.setChecked(false);
			} else if (setting.getThemeIndex() == 1) {
				btnTheme0.setChecked(false);
				btnTheme1.setChecked(true);
				btnTheme2.setChecked(false);
				btnTheme3.setChecked(false);
			} else if (setting.getThemeIndex() == 2) {
				btnTheme0.setChecked(false);
				btnTheme1.setChecked(false);
				btnTheme2.setChecked(true);
				btnTheme3.setChecked(false);
			} else if (setting.getThemeIndex() == 3) {
				btnTheme0.setChecked(false);
				btnTheme1.setChecked(false);
				btnTheme2.setChecked(false);
				btnTheme3.setChecked(true);
			}
		}
		if (btnSoundKey != null)
			btnSoundKey.setChecked(setting.getSoundKeyPaging());

		if (skbBrightness != null)
			skbBrightness.setProgress(setting.getBrightness());

		// Colors always come from the shared ReadingSetting instance, not from the setting passed
		// in.
		switch (doc_type) {
		case EPUB:
			setViewBackgroupAndFontColor(ReadingSetting.sharedInstance().getTheme().backgroundColor,
					ReadingSetting.sharedInstance().getTheme().fontColor);
			break;
		case TEXT:
			setViewBackgroupAndFontColor(ReadingSetting.sharedInstance().getTheme().backgroundColor,
					ReadingSetting.sharedInstance().getTheme().fontColor);
			break;
		case PDF:
			ReadingSetting.sharedInstance().getTheme();
			// PDF always keeps a white background and takes only the font color from the theme.
			setViewBackgroupAndFontColor(0xffffffff, ReadingSetting.sharedInstance().getTheme().fontColor);
			break;
		}
	}

	/**
	 * Empty in this class; subclasses can override it to animate a page turn.
	 */
	protected void pagingRightAnimation() {
	}

	private Timer mTimer = null;
}

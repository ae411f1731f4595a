/*
 * MuPDF-based PDF reader. getDocumentView opens a MuPDFCore once and builds a ReaderView subclass
 * that handles taps, pinch zoom and page changes. It restores the saved page and publishes the
 * outline. totalPage holds the last page index (count minus one) and drives the percentage,
 * bookmark lookups and hasNextPage. An RMReadingManager keyed by book path and user id stores
 * bookmarks; the menu screen returns a chosen page through onActivityResult. Trial books also get
 * a purchase ending page.
 */
package rmkj.android.ggebook.reading.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFPageAdapter;
import com.artifex.mupdf.OutlineActivityData;
import com.artifex.mupdf.PageView;
import com.artifex.mupdf.ReaderView;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.f.xbnlkjdxcbs.utils.UserManager;

import rmkj.android.ggebook.reading.BookConfig;
import rmkj.lib.read.db.RMReadingManager;

/**
 * PDF阅读界面
 */
public class PDFReadingActivity extends ReadingBaseActivity<ReaderView> implements MuPDFPageAdapter.MuPDFPageAdapterListener{
	private final static String TAG = PDFReadingActivity.class.getSimpleName();
	/**
	 * The width is divided by this. On a 1000-pixel-wide view, taps with x below 200 go to the
	 * previous page.
	 */
	private final int TAP_PAGE_MARGIN = 5; //点击页面边距的监听
	/**
	 * 跳转书签界面的请求值
	 */
	public final static int ID_RESULT_MENU = 34; //跳转书签界面的常量值
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////// 所使用的变量
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private int totalPage; //总页数
	//view
	private ReaderView mDocView; //使用的阅读view
	//end
	private MuPDFCore core;
	
	private View tryEndView; //试读结束View
	private enum LinkState {DEFAULT, HIGHLIGHT, INHIBIT}; //链接状态

	/**
	 * This is created in onCreate only when the document view exists. onUnsettle, doMark and
	 * onActivityResult all call it.
	 */
	RMReadingManager dbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mDocView is non-null here only if super.onCreate has already built the document view.
		if(mDocView != null){ 
			setReadPercent(mDocView.getDisplayedViewIndex(), totalPage); //设置当前百分比
			if(isInTrial()){ //如果是有试读的书籍
				initTryOverData(getBookBean()); //初始化TryOver设置
				
				dbManager = new RMReadingManager(this, getBookBean().getBookLocalPath(), UserManager.currentUserInfo.getUserId());
			}else{
				
				dbManager = new RMReadingManager(this, getBookBean().getBookLocalPath(), UserManager.currentUserInfo.getUserId());
			}
			
		}
	}
	

	@Override
	public void onDestroy() {
		// The view is released before the core that renders its pages.
		if (mDocView != null) {
			mDocView.destroy();//添加Destroy方法
			mDocView = null;
			freeDocView(); //释放内存
		}

		if (core != null) {
			core.onDestroy();
		}
		core = null;
		super.onDestroy();
	}
	
	public void initCore(Bundle savedInstanceState){
		// The core is opened once and reused on later calls while it is still set.
		if(core == null){
			if(isInTrial()){ //有试读
				core = openFile(getBookBean().getBookLocalPath());
			}else{
				core = openFile(getBookBean().getBookLocalPath());
			}
			// A password-protected file shows a message, releases the core and finishes the activity.
			if (core != null && core.needsPassword()) {
				showMessage("此文档需要密码");
				core.onDestroy();
				core = null;
				finish();
				return;
			}
		}
		// This catches openFile failures. finish() does not stop the caller, so getDocumentView
		// checks for a null core itself.
		if (core == null) {
			showMessage("文档损坏，文档打开失败");
			finish();
		}
	}
	
	@Override
	public ReaderView getDocumentView(Bundle savedInstanceState) {
		initCore(savedInstanceState);
		if(core == null){ //如果没有得到值
			return null;
		}
        // For a 10-page file totalPage is 9, the zero-based index of the last page.
        totalPage = core.countPages()-1;
		mDocView = new ReaderView(this) {
			private boolean showButtonsDisabled;
			@Override
			public boolean onSingleTapUp(MotionEvent e) { //单击事件
				// Taps in the left fifth go back a page. Taps elsewhere toggle the tool bar unless
				// a pinch zoom began during this touch. The default tap handling still runs in
				// both cases.
				if (e.getX() < super.getWidth() / TAP_PAGE_MARGIN) { //如果当前是向前一页->减1
					super.moveToPrevious();
				} else { //大于向后一页
					if (!showButtonsDisabled){ //如果没有禁用
						if (isVisiblity()) { //如果已显示
							hideToolView(); //隐藏显示
						}else { //如果隐藏
							showToolView();
						}
					}
				}
				return super.onSingleTapUp(e);
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return super.onScroll(e1, e2, distanceX, distanceY);
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector d) {
				// Disabled showing the buttons until next touch.
				// Not sure why this is needed, but without it
				// pinch zoom can make the buttons appear
				showButtonsDisabled = true;
				return super.onScaleBegin(d);
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN){ //当手指按下时
					showButtonsDisabled = false;
				}
				return super.onTouchEvent(event);
			}

			@Override
			protected void onSettle(View v) {
				if (v instanceof PageView) { //如果v为PageView类型
					((PageView)v).addHq();
				}
			}

			@Override
			protected void onUnsettle(View v) {
				// On each page change the trial view is hidden, the percentage and progress are
				// updated, and the mark icon is set from the bookmark for spine 0 and the current
				// page.
				if(isTryOverShow()){ //如果存在TryOver界面，把它隐藏
					hideTryOverView();
				}
				setReadPercent(mDocView.getDisplayedViewIndex(),totalPage);
				updateProgressValue(mDocView.getDisplayedViewIndex());
				
				if (dbManager.getMark(0, mDocView.getDisplayedViewIndex(),totalPage) != null) {
					ShowMark();
				} else {
					HideMark();
				}
				if (v instanceof PageView) {
					((PageView)v).removeHq();
				}
			}
		};
		// This activity is passed as the adapter's listener.
		mDocView.setAdapter(new MuPDFPageAdapter(this, core,this)); //设置适配器
		if (core.hasOutline()) { 
                // The outline is kept in the shared OutlineActivityData holder. openFile cleared
                // it first.
                OutlineActivityData.get().items = core.getOutline();
        }
		
		//设置显示位置
        mDocView.setDisplayedViewIndex(getBookBean().getReadingCurrentPage());
		return mDocView;
	}
	

	/**
	 * 添加书签
	 */
	protected void doMark(){
		// The index is zero-based, so the fifth page is labelled 第-5-页 with index 4 written in.
		String markText = String.format("第-%d-页", mDocView.getDisplayedViewIndex());
		
		//操作数据库 + ToggleMark = index
		if(dbManager.toggleMark(0, mDocView.getDisplayedViewIndex(),totalPage,markText)){
			//成功添加数据
			ShowMark();
			// toggleMark returns true when it adds a mark and false when it removes an existing
			// one.
			Toast.makeText(this, "添加书签成功", Toast.LENGTH_SHORT).show();
		}else{ //成功移除数据
			HideMark();
			Toast.makeText(this, "移除书签成功", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public BookConfig.DOC_TYPE getDocType() {
		return BookConfig.DOC_TYPE.PDF; //PDF格式的阅读界面
	}
	
	private MuPDFCore openFile(String path) {
		try {
			// The core field is assigned here as well as returned. The outline holder is reset so
			// no outline from a previously opened file remains.
			core = new MuPDFCore(path);
			OutlineActivityData.set(null);
		} catch (Exception e) { //如果发生异常
            e.printStackTrace();
			return null;
		}
		return core;
	}

	/**
	 * 获取菜单界面返回的值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A chosen page jumps there and skips the super call. A cancel or a result without extras
		// reloads the marks and re-checks the current page's mark icon, since the menu may have
		// changed them.
		if(requestCode == ID_RESULT_MENU){
			if(resultCode == RESULT_OK && (data != null && data.getExtras() != null)){ //如果成功，并且有返回的值
				int page = data.getExtras().getInt("page"); //获取页数
				mDocView.setDisplayedViewIndex(page); //设置当前书签
				return;
			}else{ //如果失败
				dbManager.refreshMark();
				if (dbManager.getMark(0, mDocView.getDisplayedViewIndex(),totalPage) != null) {
					ShowMark();
				} else {
					HideMark();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onClickFinish() {
		finish();
	}

	@Override
	public void onClickMenu() {
		Intent i = new Intent(this,PDFReadingMenuActivity.class); //跳转的Menu界面不一样
		i.putExtra(ACTIVITY_BOOK_KEY,getBookBean()); //返回一个值
		startActivityForResult(i, ID_RESULT_MENU); //result
	}

	@Override
	@Deprecated
	public void onClickSearch() {
	}

	@Override
	public void onClickMark() {
		doMark();
	}
	
	
	@Override
	@Deprecated
	public void onBrightnessNightMode(ReaderView view, boolean isNightMode) {
		// PDF不需要这个
		
	}
	

	@Override
	@Deprecated
	public void onProgressNextChapter(ReaderView mReaderView) {
		// PDF不需要这个
		
	}


	@Override
	@Deprecated
	public void onProgressPrevChapter(ReaderView mReaderView) {
		// PDF不需要这个
		
	}


	@Override
	public void onProgressChangePosition(ReaderView mReaderView,
			int newPageNumber) {
		mReaderView.setDisplayedViewIndex(newPageNumber); //直接跳转到这个页面
	}


	@Override
	public void onFontSize(ReaderView mReaderView, String size) {
		// These are absolute scales, not steps. A+ sets 2 and A- sets 0.5; repeating one has no
		// further effect, and any other string is ignored.
		if(size.equals("A+")){
			mDocView.setScale(2);
		}else if(size.equals("A-")){
			mDocView.setScale(0.5f);
		}
	}

	@Override
	@Deprecated
	public void onFontSpacing(ReaderView mReaderView, int space) {
		// PDF不支持这个属性
		
	}
	
	@Override
	public void onMoreTheme(ReaderView mReaderView, String theme) {
		// PDF不支持这个属性
		
	}

	@Override
	protected int getCurrentPoistion() {
		return mDocView.getDisplayedViewIndex();
	}

	@Override
	protected int getTotalPosition() {
		// This adds back the one subtracted in getDocumentView. For a 10-page file it returns 10.
		return totalPage + 1;
	}


	@Override
	protected boolean hasNextPage() {
		// This is true on every page except the last index. For 10 pages, index 8 gives true and
		// index 9 gives false.
		return mDocView.getDisplayedViewIndex() < totalPage;
	}


	@Override
	protected void upPage() {
		 mDocView.moveToPrevious();
		 setReadPercent(mDocView.getDisplayedViewIndex(),totalPage); //设置百分比
	}


	@Override
	protected void nextPage() {
		 mDocView.moveToNext();
		 setReadPercent(mDocView.getDisplayedViewIndex(),totalPage); //设置百分比
	}


	@Override
	protected ShelfBook saveBookRecord(ShelfBook book) {
		if(mDocView != null){
			// The percentage is index × 100 / totalPage, formatted to two decimals. Example: index
			// 3, totalPage 9 gives 33.333 and then 33.33. Locale.US keeps a dot as the decimal
			// separator so parseFloat accepts it. A one-page file (totalPage 0) saves 0.
			book.setReadingProgress(Float.parseFloat(String.format(Locale.US, "%.02f", totalPage > 0 ? (mDocView.getDisplayedViewIndex() * 100f / totalPage) : 0f)));
			book.setReadingCurrentPage(mDocView.getDisplayedViewIndex());
		}
		return book;
	}
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////	
////////////////////////////////////////////////////////////// 以下是试读结束界面处理
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////	
	@Override
	public boolean hasEndingPage() {
		// Only trial books get an ending page after the last page.
		if(isInTrial()){
			return true;
		}
		return false;
	}
	
	@Override
	public View getEndingPage() {
		if(isInTrial()){
			return getTryEdingPage();
		}else{
			return null;
		}
	}
	
	private void setupTryEndView(){ //设置试读View
		// The view is inflated lazily on first request and cached in the field. Its buy button
		// calls onClickBuy.
		View tryEndView =  LayoutInflater.from(this).inflate(R.layout.reading_view_try_buy, null);
		((TextView) tryEndView.findViewById(R.id.tv_price)).setText(getBookBean().getBookPrice()); //设置价格
		((Button)tryEndView.findViewById(R.id.btn_buy)).setOnClickListener(new View.OnClickListener() { //设置OnClickListener

			@Override
			public void onClick(View v) {
				onClickBuy();
				
			}
		});
		tryEndView.setBackgroundColor(Color.WHITE);
		this.tryEndView = tryEndView;
	}
	
	private View getTryEdingPage(){
		if(tryEndView == null){
			setupTryEndView();
		}
		return tryEndView;
	}
}

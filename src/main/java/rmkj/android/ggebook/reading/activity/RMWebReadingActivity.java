/*
 * Opens the book from getBookBean while the base activity builds its screen, then waits for
 * onLoadComplete before reading the document. Until then document is null, and the methods that
 * need it return early or do nothing. After loading, the reader jumps to the saved chapter and
 * page. Each page change then updates the percent, the progress bar and the bookmark icon. Text
 * selections are held in selectedText and used by the content tool's actions, and results from the
 * menu screen move the reader to a chapter, bookmark or note.
 */
package rmkj.android.ggebook.reading.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;

import com.f.xbnlkjdxcbs.entities.ShelfBook;

import org.readium.sdk.android.launcher.read.js.entity.OnRMEPUBJSOnClickListener;

import java.util.List;

import rmkj.android.ggebook.reading.BookConfig;
import rmkj.android.ggebook.reading.data.ReadingSetting;
import rmkj.android.ggebook.reading.view.RMWebContentViewTool;
import rmkj.lib.read.RMReadController;
import rmkj.lib.read.db.RMReadingMark;
import rmkj.lib.read.db.RMReadingNote;
import rmkj.lib.read.epub.entity.RMEPUBObject;
import rmkj.lib.read.itf.IRMObejctInterface;
import rmkj.lib.read.view.RMEPUBView;

/**
 * Reader of EPUB and TXT books in an RMEPUBView. Subclasses build the view and the controller in
 * getDocumentView and open the menu; this class pages, keeps bookmarks and notes, opens the search,
 * applies the reading settings and saves the position. Taps on the left or right third of the page
 * turn it, a tap in the middle shows or hides the menu. A trial book shows the buy prompt after its
 * last page.
 */
public abstract class RMWebReadingActivity extends ReadingBaseActivity<RMEPUBView> implements
		OnRMEPUBJSOnClickListener, RMReadController.OnPageChangeListener,
		RMReadController.OnSpineChangedListener, RMReadController.OnLoadListener {

	protected ShelfBook book;
	protected RMReadController container;
	protected RMEPUBView epubview;
	/** The open document, null until it has loaded. */
	private IRMObejctInterface document;
	/**
	 * The last text the view reported as selected; every content-tool action acts on it.
	 */
	private String selectedText;

	protected RMReadController.OnSelectionListener selectionListener = new RMReadController.OnSelectionListener() {
		@Override
		public void onSelection(String text, Rect rect) {
			selectedText = text;
			showContentTool(rect, false);
		}
	};

	private final RMWebContentViewTool.RMEpubContentToolListener toolListener = new RMWebContentViewTool.RMEpubContentToolListener() {
		@Override
		public void onCopy() {
			hideContentTool();
			((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, selectedText));
		}

		@Override
		public void onShare() {
			hideContentTool();
			Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, selectedText);
			startActivity(Intent.createChooser(send, "分享"));
		}

		@Override
		public void onNote() {
			hideContentTool();
			RMReadingNote note = new RMReadingNote();
			note.selectText = selectedText;
			// The note carries the current spine, page and page count so it can be found again.
			// The note screen receives it as an add request.
			note.spine = epubview.getSpineIndex();
			note.pageInSpine = epubview.getPageInSpine();
			note.totalInSpine = epubview.getTotalInSpine();
			Intent i = new Intent(RMWebReadingActivity.this, EpubReadingNoteActivity.class);
			i.putExtra(EpubReadingNoteActivity.INTENT_KEY_TYPE, EpubReadingNoteActivity.INTENT_TYPE_VALUE_ADD);
			i.putExtra(EpubReadingNoteActivity.INTENT_KEY_CONTENT, note);
			startActivity(i);
		}

		@Override
		public void onSearch() {
			hideContentTool();
			startActivity(new Intent(RMWebReadingActivity.this, RMWebReadingSearchActivity.class)
					.putExtra(RMWebReadingSearchActivity.INTENT_KEY_KEYWORD, selectedText));
		}

		/** Deletes the notes made on the selected text in this spine file. */
		@Override
		public void onDelete() {
			hideContentTool();
			// Deletes every note of this book and user in the current spine whose selected text
			// equals the selection. The message appears once per deleted note, and nothing is
			// shown when no note matches.
			for (RMReadingNote note : RMReadController.GLOBAL_DATA.dbManager.getNotes()) {
				if (note.spine == epubview.getSpineIndex() && note.selectText.equals(selectedText)) {
					RMReadController.GLOBAL_DATA.dbManager.deleteNote(note.noteID);
					showMessage("删除笔记成功");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getDocumentView, run by super.onCreate, opens this book.
		book = getBookBean();
		// Set before super.onCreate so that GLOBAL_DATA already holds the book while the document
		// view is built.
		RMReadController.GLOBAL_DATA.BOOK_INFO = book;
		super.onCreate(savedInstanceState);
		if (isInTrial()) {
			initTryOverData(book);
		}
		setContentToolListener(toolListener);
		ReadingSetting setting = ReadingSetting.sharedInstance();
		// The saved size, spacing and theme colour are given to the view before any page has
		// loaded, since loading is posted to a later turn.
		epubview.setWebViewFontSize(setting.getFontSize(), false);
		epubview.setWebViewLineSpace(setting.getLineSpace(), false);
		epubview.setWebViewFontColor(setting.getTheme().fontWebColor, false);
		applyReadingSetting(setting);
	}

	@Override
	public void onLoadComplete(IRMObejctInterface object) {
		document = object;
		// Here getTotalPosition is the spine count, and the last spine index is one less: a book
		// of 12 spine files gives a progress range up to 11.
		updateProgressTotal(getTotalPosition() - 1);
		epubview.showSpine(book.getReadingChapter(), book.getReadingCurrentPage(), null);
	}

	@Override
	public void onLoadError(String message) {
		showMessage("文档损坏，文档打开失败");
		finish();
	}

	@Override
	public BookConfig.DOC_TYPE getDocType() {
		return BookConfig.DOC_TYPE.EPUB;
	}

	@Override
	public void onSpineChanged(int spine, int totalSpine) {
		String name = document.getSpineName(spine);
		setReadChaptername(name == null ? "" : name);
	}

	@Override
	public void onPageChanged(int spine, int pageInSpine, int totalInSpine) {
		setReadPercent(progress());
		updateProgressValue(spine);
		if (RMReadController.GLOBAL_DATA.dbManager.getMark(spine, pageInSpine, totalInSpine) != null) {
			ShowMark();
		} else {
			HideMark();
		}
	}

	/** How far into the book the current page ends, from 0 to 1. */
	private float progress() {
		// The spine index plus the fraction of the spine read, divided by the spine count. Spine 2
		// of 10 at page index 3 of 4 gives (2 + 4/4) / 10 = 0.3.
		return (epubview.getSpineIndex() + (epubview.getPageInSpine() + 1f) / epubview.getTotalInSpine()) / document.getTotalSpine();
	}

	/** The reader fills the screen's width, whose thirds are the tap zones. */
	@Override
	public void onNoneClick(float x, float y) {
		int width = getResources().getDisplayMetrics().widthPixels;
		// An open content tool or menu is closed first, so a tap turns the page only when neither
		// is showing. On a 1080 px wide screen, x below 360 goes back, x above 720 goes forward,
		// and the middle opens the menu.
		if (isShowContentTool) {
			hideContentTool();
		} else if (isVisiblity()) {
			hideToolView();
		} else if (x < width / 3) {
			upPage();
		} else if (x > width * 2 / 3) {
			nextPage();
		} else {
			showToolView();
		}
	}

	@Override
	protected int getCurrentPoistion() {
		return epubview.getSpineIndex();
	}

	@Override
	protected int getTotalPosition() {
		return document == null ? 0 : document.getTotalSpine();
	}

	@Override
	protected boolean hasNextPage() {
		return epubview.hasNextPage();
	}

	@Override
	protected void upPage() {
		// With the trial prompt up, going back only hides it and stays on the page.
		if (isTryOverShow()) {
			hideTryOverView();
		} else {
			epubview.prevPage();
		}
	}

	@Override
	protected void nextPage() {
		// Only when the view turns no further page does a trial book show its prompt.
		if (document != null && !epubview.nextPage() && isInTrial()) {
			showTryOverView();
		}
	}

	@Override
	protected ShelfBook saveBookRecord(ShelfBook book) {
		if (document != null) {
			book.setReadingChapter(epubview.getSpineIndex());
			book.setReadingCurrentPage(epubview.getPageInSpine());
			book.setReadingTotalPage(epubview.getTotalInSpine());
			// The percentage is kept to two decimals: 0.30456 becomes round(3045.6) = 3046, stored
			// as 30.46.
			book.setReadingProgress(Math.round(10000 * progress()) / 100f);
		}
		return book;
	}

	@Override
	public void onClickFinish() {
		finish();
	}

	@Override
	public void onClickSearch() {
		startActivity(new Intent(this, RMWebReadingSearchActivity.class));
	}

	@Override
	public void onClickMark() {
		if (document == null) {
			return;
		}
		int spine = epubview.getSpineIndex();
		String name = document.getSpineName(spine);
		// The mark text is the spine name, a space, then the one-based page. Page index 4 of a
		// spine named Preface reads "Preface 第5页"; without a name, only the page part remains.
		String content = (name == null ? "" : name + " ") + "第" + (epubview.getPageInSpine() + 1) + "页";
		// The icon and the message follow toggleMark's result: true means a mark was added, false
		// means one was removed.
		if (RMReadController.GLOBAL_DATA.dbManager.toggleMark(spine, epubview.getPageInSpine(), epubview.getTotalInSpine(), content)) {
			ShowMark();
			showMessage("添加书签成功");
		} else {
			HideMark();
			showMessage("移除书签成功");
		}
	}

	@Override
	public void onBrightnessNightMode(RMEPUBView view, boolean isNightMode) {
		view.setWebViewFontColor(ReadingSetting.sharedInstance().getTheme().fontWebColor, true);
	}

	@Override
	public void onFontSize(RMEPUBView view, String size) {
		view.setWebViewFontSize(ReadingSetting.sharedInstance().getFontSize(), true);
	}

	@Override
	public void onFontSpacing(RMEPUBView view, int space) {
		view.setWebViewLineSpace(space, true);
	}

	@Override
	public void onMoreTheme(RMEPUBView view, String theme) {
		view.setWebViewFontColor(ReadingSetting.sharedInstance().getTheme().fontWebColor, true);
	}

	@Override
	public void onProgressChangePosition(RMEPUBView view, int position) {
		view.showSpine(position, 0, null);
	}

	@Override
	public void onProgressNextChapter(RMEPUBView view) {
		// At the first or last spine these buttons do nothing.
		if (view.getSpineIndex() + 1 < getTotalPosition()) {
			view.showSpine(view.getSpineIndex() + 1, 0, null);
		}
	}

	@Override
	public void onProgressPrevChapter(RMEPUBView view) {
		if (view.getSpineIndex() > 0) {
			view.showSpine(view.getSpineIndex() - 1, 0, null);
		}
	}

	/**
	 * Goes where the menu sends the reader: a table-of-contents entry, a bookmark (its index in the
	 * book's marks) or a note's page. Marks may have changed in the menu, so they are reloaded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloaded before the document check, so the cached marks match the table even while the
		// book is still loading.
		RMReadController.GLOBAL_DATA.dbManager.refreshMark();
		if (document == null) {
			return;
		}
		// Re-runs the page-change logic for the current page so the bookmark icon reflects marks
		// added or deleted in the menu.
		onPageChanged(epubview.getSpineIndex(), epubview.getPageInSpine(), epubview.getTotalInSpine());
		if (data == null) {
			return;
		}
		switch (resultCode) {
		case RMWebReadingMenuActivity.RESULT_MENU_OK:
			String anchor = data.getStringExtra(RMWebReadingMenuActivity.EXTRA_ANTHOR);
			// A table-of-contents anchor is resolved to a spine index; without one, the menu's
			// index is used. The part after '#' is passed on as the place to show, so
			// "ch2.html#sec3" opens ch2's spine at sec3. A negative spine leaves the reader where
			// it is.
			int spine = anchor == null ? data.getIntExtra(RMWebReadingMenuActivity.INTENT_KEY_MENU_INDEX, 0)
					: ((RMEPUBObject) document).getSpineIndex(anchor);
			if (spine >= 0) {
				epubview.showSpine(spine, 0, anchor != null && anchor.contains("#") ? anchor.substring(anchor.indexOf('#') + 1) : null);
			}
			break;
		case RMWebReadingMenuActivity.RESULT_MARK_OK:
			List<RMReadingMark> marks = RMReadController.GLOBAL_DATA.dbManager.getMarks();
			// The index refers to getMarks' order (spine, page, id), and an index out of range is
			// ignored.
			int index = data.getIntExtra(RMWebReadingMenuActivity.INTENT_KEY_MARK_INDEX, -1);
			if (index >= 0 && index < marks.size()) {
				epubview.showSpine(marks.get(index).spine, marks.get(index).pageInSpine, null);
			}
			break;
		case RMWebReadingMenuActivity.RESULT_NOTE_OK:
			epubview.showSpine(data.getIntExtra(RMWebReadingMenuActivity.INTENT_KEY_SPINE, 0),
					data.getIntExtra(RMWebReadingMenuActivity.INTENT_KEY_PAGE, 0), null);
			break;
		}
	}
}

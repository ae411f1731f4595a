/*
 * Robolectric tests that build a five-page PDF with a three-entry outline and save it as a shelf
 * book row. Each test then opens it through ReadingHelper, with BaseApplication.isUseNewPDF
 * choosing between PDFReadingActivity (a ReaderView) and ReadingPdfActivity (a PDFView). The tests
 * drive the started reader with synthetic touches, key events, clicks and the menu screen's
 * returned result. They then check the displayed page, the progress text, the bookmarks and the
 * book handed back. setUp writes the same file and row before every test, so a test that
 * overwrites the file or changes the book affects only itself.
 */
package rmkj.android.ggebook.reading.activity;

import static com.f.xbnlkjdxcbs.AppTesting.click;
import static com.f.xbnlkjdxcbs.AppTesting.idle;
import static com.f.xbnlkjdxcbs.AppTesting.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.artifex.mupdf.ReaderView;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.ReadingPdfActivity;
import com.f.xbnlkjdxcbs.app.BaseApplication;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import rmkj.android.ggebook.reading.bean.MenuDirBean;

/** Opening a PDF from the shelf (ReadingHelper) in the MuPDF reader and in the PDF-view reader. */
@RunWith(RobolectricTestRunner.class)
public class PdfReadingTest {
	/**
	 * Rebuilt by setUp for every test. Tests that read the reader's result replace it with the
	 * returned copy, so a later open starts from the saved page.
	 */
	private ShelfBook book;
	/**
	 * A bare activity standing in for the shelf: ReadingHelper starts readers from it, and its
	 * shadow records the intents it started.
	 */
	private Activity shelf;

	@Before
	public void setUp() throws Exception {
		// The current user is static state shared with the app code under test, so it is set
		// before any reader runs.
		UserManager.currentUserInfo.setUserId("7");
		// save overwrites any earlier file at this path.
		File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book.pdf");
		// Five pages; outline "One" -> 0, "Two" -> 2, and under it "Two.1" -> 3.
		try (PDDocument doc = new PDDocument()) {
			// The pages are blank; the tests depend only on the count (five) and the outline.
			for (int i = 0; i < 5; i++) {
				doc.addPage(new PDPage());
			}
			PDDocumentOutline outline = new PDDocumentOutline();
			doc.getDocumentCatalog().setDocumentOutline(outline);
			addEntry(doc, outline, "One", 0);
			// The inner call returns the "Two" item, which becomes the parent of "Two.1". The
			// menu's flattened list is therefore three rows, with "Two.1" at position 2 and level
			// 1.
			addEntry(doc, addEntry(doc, outline, "Two", 2), "Two.1", 3);
			// Saved inside the try-with-resources, so the document is closed after writing.
			doc.save(pdf);
		}
		book = new ShelfBook();
		book.setBookId("b1");
		book.setBookName("A PDF");
		book.setBookFileType("pdf");
		book.setBookLocalPath(pdf.getPath());
		// Stores the book as a database row, which muPdfReaderKeepsBookmarksAndProgress later
		// reads back by bookId to check the saved page.
		DbUtils.create(RuntimeEnvironment.getApplication()).saveBindingId(book);
		// setup() takes the shelf through create, start and resume, so it can start activities.
		shelf = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Appends an outline item under parent with a fit-page destination on the zero-based page, and
	 * returns it so it can take children.
	 */
	private static PDOutlineItem addEntry(PDDocument doc, PDOutlineNode parent, String title, int page) {
		PDPageFitDestination dest = new PDPageFitDestination();
		dest.setPage(doc.getPage(page));
		PDOutlineItem item = new PDOutlineItem();
		item.setTitle(title);
		item.setDestination(dest);
		parent.addLast(item);
		return item;
	}

	/** The reader ReadingHelper starts for the book, with the app's switch set as given. */
	private <T extends Activity> T open(boolean useNewPdf, Class<T> reader) {
		// The switch is static, so it must be set before startReading picks the reader class. The
		// started intent is checked for request code 257 and the expected class, then used to
		// build that reader.
		BaseApplication.isUseNewPDF = useNewPdf;
		new ReadingHelper(shelf).startReading(book);
		ShadowActivity.IntentForResult started = shadowOf(shelf).getNextStartedActivityForResult();
		assertEquals(257, started.requestCode);
		assertEquals(reader.getName(), started.intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(reader, started.intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Depth-first search for the first view of the given type, checking v itself before its
	 * children in order. It returns null when nothing matches; for a non-group v the loop body
	 * never runs.
	 */
	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A touch from x0 to x1 across the middle of the view, fast (a fling) or as a tap when they are equal. */
	private static void touch(View v, float x0, float x1) {
		long t = SystemClock.uptimeMillis();
		// All events use the view's vertical middle; with x0 == x1 the three events sit at one
		// point, which makes the gesture a tap.
		float y = v.getHeight() / 2f;
		// The events share one down time and are 10 ms apart, and the MOVE lies halfway between x0
		// and x1. For a 1000 px wide view dragged from 0.8 to 0.2, that is 800 → 500 → 200 px.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y, 0));
		idle();
	}

	@Test
	public void muPdfReaderTurnsPages() {
		// Page indexes are zero-based: 1 is the second of five pages.
		book.setReadingCurrentPage(1);
		PDFReadingActivity reader = open(false, PDFReadingActivity.class);
		ReaderView doc = find(reader.getWindow().getDecorView(), ReaderView.class);
		assertEquals("A PDF", shown(reader, R.id.tv_bookname));
		assertEquals(1, doc.getDisplayedViewIndex());
		touch(doc, doc.getWidth() * 0.8f, doc.getWidth() * 0.2f);
		assertEquals(2, doc.getDisplayedViewIndex());
		// The expected percent is index / (pages − 1): 2 / 4 = 50.00%. The last index, 4, gives
		// 100.00% below.
		assertEquals("50.00%", shown(reader, R.id.tv_percent));
		touch(doc, 5, 5); // a tap on the left fifth goes back
		assertEquals(1, doc.getDisplayedViewIndex());
		// With volume-key paging on, volume down goes forward and volume up back.
		reader.showToolView();
		// The tool view is shown first, then the two clicks go through the more panel.
		click(reader, R.id.btn_more);
		click(reader, R.id.btnSingType);
		reader.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(2, doc.getDisplayedViewIndex());
		reader.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(1, doc.getDisplayedViewIndex());
		// The progress panel's bar picks a page, up to the last.
		reader.findViewById(R.id.btn_progress).performClick();
		SeekBar bar = (SeekBar) reader.findViewById(R.id.SkbProgress);
		bar.setProgress(4);
		// setProgress alone does not call the listener, so it is invoked by hand with fromUser
		// true, as a user's drag would report it. Progress 4 is the last zero-based page.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 4, true);
		idle();
		assertEquals(4, doc.getDisplayedViewIndex());
		// progress_text is one-based: index 4 of 5 shows "5/5".
		assertEquals("5/5", shown(reader, R.id.progress_text));
		assertEquals("100.00%", shown(reader, R.id.tv_percent));
	}

	@Test
	public void muPdfReaderJumpsToAnOutlineEntry() {
		PDFReadingActivity reader = open(false, PDFReadingActivity.class);
		ShadowActivity.IntentForResult menuStart = openMenu(reader);
		PDFReadingMenuActivity menu = Robolectric.buildActivity(PDFReadingMenuActivity.class, menuStart.intent).setup().get();
		ListView list = (ListView) menu.findViewById(R.id.reading_menu_lv_list);
		// The nested "Two.1" is listed as its own row after its parent.
		assertEquals(3, list.getCount());
		MenuDirBean entry = (MenuDirBean) list.getItemAtPosition(2);
		assertEquals("Two.1", entry.getTitle());
		assertEquals(1, entry.getLevel());
		// performItemClick needs a row view, so one is built from the adapter for position 2.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 3);
		// The menu must have finished itself on the click; returnResult then delivers its result
		// to the reader.
		returnResult(reader, menuStart, menu);
		// Index 3 is the page "Two.1" points at in setUp.
		assertEquals(3, find(reader.getWindow().getDecorView(), ReaderView.class).getDisplayedViewIndex());
	}

	/**
	 * Shows the tool view, clicks the menu button and returns the menu start the reader recorded.
	 * It asserts ID_RESULT_MENU, so the later result goes back under that code.
	 */
	private static ShadowActivity.IntentForResult openMenu(PDFReadingActivity reader) {
		reader.showToolView();
		reader.findViewById(R.id.btnMenu).performClick();
		ShadowActivity.IntentForResult menuStart = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(PDFReadingActivity.ID_RESULT_MENU, menuStart.requestCode);
		return menuStart;
	}

	/**
	 * Asserts the menu finished, hands its result code and intent to the reader together with the
	 * original start intent, then waits with idle so the reader has acted on it.
	 */
	private static void returnResult(Activity reader, ShadowActivity.IntentForResult start, Activity menu) {
		assertTrue(menu.isFinishing());
		shadowOf(reader).receiveResult(start.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		idle();
	}

	@Test
	public void muPdfReaderKeepsBookmarksAndProgress() throws Exception {
		// A trial copy: its marks are kept under the file the reader opens, not the download path.
		book.setTrial(true);
		book.setFreeBookFileType("pdf");
		book.setDownloadPath(book.getBookLocalPath() + ".download");
		// The reader starts at index 2, so the bookmark is taken on the third page.
		book.setReadingCurrentPage(2);
		PDFReadingActivity reader = open(false, PDFReadingActivity.class);
		reader.findViewById(R.id.btnMark).performClick();
		assertEquals("添加书签成功", ShadowToast.getTextOfLatestToast());
		ReaderView doc = find(reader.getWindow().getDecorView(), ReaderView.class);
		// One forward swipe moves to index 3, a page without a mark, so the mark icon is hidden.
		touch(doc, doc.getWidth() * 0.8f, doc.getWidth() * 0.2f);
		assertEquals(View.INVISIBLE, reader.findViewById(R.id.iv_mark).getVisibility());
		// finish puts the updated book in the result: page index 3 of 5 gives 3 / 4 = 75%
		// progress.
		reader.finish();
		// Progress goes back to the shelf and into the book's row.
		book = shadowOf(reader).getResultIntent().getParcelableExtra(BaseActivity.ACTIVITY_BOOK_KEY);
		assertEquals(3, book.getReadingCurrentPage());
		assertEquals(75f, book.getReadingProgress(), 0);
		// Reading the row back shows that the page was also written to the database, not only
		// returned.
		ShelfBook saved = DbUtils.create(reader).findFirst(Selector.from(ShelfBook.class).where("bookId", "=", "b1"));
		assertEquals(3, saved.getReadingCurrentPage());

		// Opened again at page 4, the bookmark is in the menu and leads to its page.
		reader = open(false, PDFReadingActivity.class);
		// The reopened reader starts at index 3, taken from the returned book.
		ShadowActivity.IntentForResult menuStart = openMenu(reader);
		PDFReadingMenuActivity menu = Robolectric.buildActivity(PDFReadingMenuActivity.class, menuStart.intent).setup().get();
		menu.findViewById(R.id.reading_menu_tv_bookmark).performClick();
		ListView list = (ListView) menu.findViewById(R.id.reading_menu_lv_list);
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		// The label carries 2, the zero-based index the mark was taken at.
		assertEquals("第-2-页", ((TextView) row.findViewById(R.id.menu_mark_tv_content)).getText().toString());
		row.performClick();
		returnResult(reader, menuStart, menu);
		// Jumping back to index 2 lands on the marked page, so the icon shows again.
		assertEquals(2, find(reader.getWindow().getDecorView(), ReaderView.class).getDisplayedViewIndex());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.iv_mark).getVisibility());

		// Removed in the menu, it is gone from the list.
		menu = Robolectric.buildActivity(PDFReadingMenuActivity.class, openMenu(reader).intent).setup().get();
		// The bookmark tab has to be picked on every open; as in the outline test, the list
		// otherwise shows the outline.
		menu.findViewById(R.id.reading_menu_tv_bookmark).performClick();
		list = (ListView) menu.findViewById(R.id.reading_menu_lv_list);
		// Clicking the close icon on a freshly built row is enough: the adapter count drops to
		// zero without any result going back to the reader.
		list.getAdapter().getView(0, null, list).findViewById(R.id.menu_mark_img_close).performClick();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void pdfViewReaderTurnsPages() {
		book.setReadingCurrentPage(1);
		ReadingPdfActivity reader = open(true, ReadingPdfActivity.class);
		PDFView view = (PDFView) reader.findViewById(R.id.pdfView);
		// The count comes from the file saved in setUp.
		assertEquals(5, view.getPageCount());
		assertEquals(1, view.getCurrentPage());
		touch(view, view.getWidth() * 0.8f, view.getWidth() * 0.2f);
		assertEquals(2, view.getCurrentPage());
		// The reverse swipe goes back one page.
		touch(view, view.getWidth() * 0.2f, view.getWidth() * 0.8f);
		assertEquals(1, view.getCurrentPage());
		// Dragging the scroll handle to the far end picks the last page.
		DefaultScrollHandle handle = find(view, DefaultScrollHandle.class);
		// Touch coordinates are relative to the handle. Ending at width − left − translationX − 1
		// puts the finger on the PDFView's last pixel column, which picks index 4.
		touch(handle, 0, view.getWidth() - handle.getLeft() - handle.getTranslationX() - 1);
		assertEquals(4, view.getCurrentPage());
		// The handle shows the one-based number, 5 for index 4.
		assertEquals("5", handle.getText().toString());
	}

	@Test
	public void aMissingOrBrokenFileOpensNoPages() throws Exception {
		String path = book.getBookLocalPath();
		// For a path that does not exist, ReadingHelper starts no reader and only shows a toast.
		book.setBookLocalPath(path + ".gone");
		new ReadingHelper(shelf).startReading(book);
		assertNull(shadowOf(shelf).getNextStartedActivityForResult());
		assertEquals("书籍文件不存在,请删除书籍", ShadowToast.getTextOfLatestToast());

		book.setBookLocalPath(path);
		// Overwrites the saved PDF with plain bytes, so the file exists but cannot be parsed.
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write("not a pdf".getBytes());
		}
		// The ReaderView reader reports the damage and finishes. The PDFView reader below stays
		// open with zero pages.
		PDFReadingActivity old = open(false, PDFReadingActivity.class);
		assertEquals("文档损坏，文档打开失败", ShadowToast.getTextOfLatestToast());
		assertTrue(old.isFinishing());
		ReadingPdfActivity viewer = open(true, ReadingPdfActivity.class);
		assertEquals(0, ((PDFView) viewer.findViewById(R.id.pdfView)).getPageCount());
		assertFalse(viewer.isFinishing());
	}

	@Test
	@Config(qualifiers = "de")
	public void muPdfReaderKeepsProgressWhereTheDecimalSeparatorIsAComma() {
		// The "de" qualifier selects a locale that writes decimals with a comma. One swipe to
		// index 1 must still give 1 / 4 = 25% as a float.
		PDFReadingActivity reader = open(false, PDFReadingActivity.class);
		ReaderView doc = find(reader.getWindow().getDecorView(), ReaderView.class);
		touch(doc, doc.getWidth() * 0.8f, doc.getWidth() * 0.2f);
		reader.finish();
		book = shadowOf(reader).getResultIntent().getParcelableExtra(BaseActivity.ACTIVITY_BOOK_KEY);
		assertEquals(25f, book.getReadingProgress(), 0);
	}
}

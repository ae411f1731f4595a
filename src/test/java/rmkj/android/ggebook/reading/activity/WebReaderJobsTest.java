/*
 * Robolectric tests that open real EPUB and TXT files, built by TestBooks in a temporary folder,
 * through ReadingHelper and run the reader activity it started. The tests drive page turns, the
 * table of contents, bookmarks, notes, search, settings, resume and the trial purchase. The
 * helpers share two static fields: start records the last started intent and controller, and next
 * runs whatever screen an activity started. returnTo feeds a finished screen's result back to the
 * reader using that recorded intent, so it must follow the menu or next call that started the
 * screen. Page text is read from the HTML the reader last loaded into its RMEPUBView.
 */
package rmkj.android.ggebook.reading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.f.xbnlkjdxcbs.utils.UserManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import rmkj.android.ggebook.reading.data.ReadingSetting;
import rmkj.lib.read.RMReadController;
import rmkj.lib.read.TestBooks;
import rmkj.lib.read.db.RMReadingNote;
import rmkj.lib.read.view.RMEPUBView;
import server.BookServer;

/** The EPUB and TXT reader's jobs, each from the shelf's open of a real book file. */
@RunWith(RobolectricTestRunner.class)
public class WebReaderJobsTest {
	/**
	 * A fresh folder for each test's book files, deleted after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The screen started last, and the controller of the one run last. */
	private static Intent started;
	/**
	 * Kept so a test can take the reader through pause, stop and destroy before reopening the
	 * book.
	 */
	private static ActivityController<? extends Activity> running;

	@Before
	public void login() {
		UserManager.currentUserInfo.setUserId("u1");
		UserManager.currentUserInfo.setUserAccount("reader");
		// Each test starts with a newly built ReadingSetting.
		ReadingSetting.initNewInstance(RuntimeEnvironment.getApplication());
	}

	private static void idle() {
		// Moves the main looper's clock forward 200 ms, running every task posted up to then,
		// including delayed ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private ShelfBook epubBook() throws Exception {
		// Each call writes a new EPUB. The tests below rely on it having spines 0 to 2 and four
		// table-of-contents rows.
		return ShelfBook.createFromLocalPath(TestBooks.epub(tmp.getRoot()).getPath());
	}

	/** Opens the book as the shelf does (ReadingHelper), then runs the reader it picked. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(ShelfBook book) throws Exception {
		// setupActivity gives a created, started and resumed shelf. The unchecked cast relies on
		// the caller naming the reader class ReadingHelper picks for that file type.
		Activity shelf = Robolectric.setupActivity(Activity.class);
		new ReadingHelper(shelf).startReading(book);
		return (T) start(shadowOf(shelf).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws Exception {
		started = intent;
		// The class is loaded from the intent's component name, so any screen the app starts can
		// be run without the test naming it.
		running = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		idle();
		return running.get();
	}

	/** Runs the screen the activity started last. */
	private static Activity next(Activity from) throws Exception {
		// getNextStartedActivity consumes the recorded intent, so each started screen can be run
		// only once.
		return start(shadowOf(from).getNextStartedActivity());
	}

	private static String page(RMEPUBView view) {
		// The shadow keeps the HTML last passed to loadDataWithBaseURL: the shown page's markup,
		// including inline styles and highlight spans.
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	private static String chapter(Activity reader) {
		return ((TextView) reader.findViewById(R.id.tv_chaptername)).getText().toString();
	}

	/** Taps the page at a fraction of the screen's width. */
	private static void tap(RMEPUBView view, float across) {
		// The fraction is of the display width, not the view's: 0.9 is near the right edge, 0.1
		// near the left, 0.5 the middle.
		float x = across * view.getResources().getDisplayMetrics().widthPixels;
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at one point, at y = 100, make a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 100, 0));
		idle();
	}

	/**
	 * Shows the reader's tool view, clicks its menu button and runs the menu screen it started.
	 * The cast requires a ReadingLayoutBaseActivity reader.
	 */
	private static Activity menu(Activity reader) throws Exception {
		((ReadingLayoutBaseActivity<?>) reader).showToolView();
		click(reader, R.id.btnMenu);
		return next(reader);
	}

	/**
	 * Clicks a view by id, then runs the work the click posted.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Passes the result the screen set back to the reader. */
	private static void returnTo(Activity reader, Activity screen) {
		// started is the intent recorded last, so the screen must have been run by the most recent
		// start.
		shadowOf(reader).receiveResult(started, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		idle();
	}

	@Test
	public void readsAnEpubInSpineOrderPageByPage() throws Exception {
		EpubReadingActivity reader = open(epubBook());
		RMEPUBView view = reader.epubview;
		// Opening shows spine 0 and its chapter name.
		assertTrue(page(view).contains("春天来了"));
		assertEquals("第一章", chapter(reader));
		// A tap at 90% of the width turns to the next spine and a tap at 10% turns back. A tap in
		// the middle shows the tool view instead of turning.
		tap(view, 0.9f);
		assertTrue(page(view).contains("夏天到了"));
		assertEquals("第二章", chapter(reader));
		tap(view, 0.1f);
		assertTrue(page(view).contains("春天来了"));
		tap(view, 0.5f);
		assertTrue(reader.isVisiblity());
	}

	@Test
	public void stopsAtTheLastPageOfAFullBook() throws Exception {
		EpubReadingActivity reader = open(epubBook());
		RMEPUBView view = reader.epubview;
		// showSpine jumps straight to page 0 of spine 2, the last spine. A forward tap there keeps
		// that page, and because the book is no trial, no trial-over prompt appears.
		view.showSpine(2, 0, null);
		tap(view, 0.9f);
		assertTrue(page(view).contains("秋天的花"));
		assertFalse(reader.isTryOverShow());
	}

	@Test
	public void refusesADamagedEpub() throws Exception {
		File bad = tmp.newFile("bad.epub");
		// Text bytes under an .epub name: the file exists, so the reader is started, and it then
		// reports the damage and finishes.
		new FileOutputStream(bad).write("not a zip".getBytes());
		Activity reader = open(ShelfBook.createFromLocalPath(bad.getPath()));
		assertEquals("文档损坏，文档打开失败", ShadowToast.getTextOfLatestToast());
		assertTrue(reader.isFinishing());
	}

	@Test
	public void readsATxtBookByChapter() throws Exception {
		// TestBooks writes this file in GBK, so the asserted chapter names and page text show it
		// was read back correctly.
		TxtReadingActivity reader = open(ShelfBook.createFromLocalPath(TestBooks.txt(tmp.getRoot(), "GBK").getPath()));
		assertEquals("小说", chapter(reader));
		// Calls the progress panel's next-chapter step directly, passing the reader's own view.
		reader.onProgressNextChapter(reader.epubview);
		assertEquals("第一章 开始", chapter(reader));
		assertTrue(page(reader.epubview).contains("花开了。"));
	}

	@Test
	public void jumpsThroughTheTableOfContents() throws Exception {
		EpubReadingActivity reader = open(epubBook());
		Activity menu = menu(reader);
		ListView list = (ListView) menu.findViewById(R.id.reading_menu_lv_list);
		// Four rows for three spines; row 3 leads to the last spine.
		assertEquals(4, list.getAdapter().getCount());
		// performItemClick with a null view still reaches the list's item listener.
		list.performItemClick(null, 3, 3);
		returnTo(reader, menu);
		assertTrue(page(reader.epubview).contains("秋天的花"));
	}

	@Test
	public void addsJumpsToAndRemovesABookmark() throws Exception {
		EpubReadingActivity reader = open(epubBook());
		// A mark on the opening page shows the icon at once; moving to spine 2 then hides it.
		click(reader, R.id.btnMark);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.iv_mark).getVisibility());
		reader.epubview.showSpine(2, 0, null);
		assertEquals(View.INVISIBLE, reader.findViewById(R.id.iv_mark).getVisibility());

		Activity menu = menu(reader);
		click(menu, R.id.reading_menu_tv_bookmark);
		ListView list = (ListView) menu.findViewById(R.id.reading_menu_lv_list);
		View row = list.getAdapter().getView(0, null, list);
		// The label is the chapter name followed by the one-based page within that chapter.
		assertEquals("第一章 第1页", ((TextView) row.findViewById(R.id.menu_mark_tv_content)).getText().toString());
		row.performClick();
		returnTo(reader, menu);
		assertTrue(page(reader.epubview).contains("春天来了"));
		assertEquals(View.VISIBLE, reader.findViewById(R.id.iv_mark).getVisibility());

		menu = menu(reader);
		click(menu, R.id.reading_menu_tv_bookmark);
		list = (ListView) menu.findViewById(R.id.reading_menu_lv_list);
		// Deleting from the row updates the adapter at once. The menu is then finished by hand and
		// its result returned, after which the reader hides the icon.
		list.getAdapter().getView(0, null, list).findViewById(R.id.menu_mark_img_close).performClick();
		assertEquals(0, list.getAdapter().getCount());
		menu.finish();
		returnTo(reader, menu);
		assertEquals(View.INVISIBLE, reader.findViewById(R.id.iv_mark).getVisibility());
	}

	@Test
	public void theMenuTakesTheBookmarksOfTheServer() throws Exception {
		// Starts a local BookServer on a free port (0), resets it, and stores one mark on it for
		// book 101 and user reader1 at spine 2.
		String server = "http://127.0.0.1:" + BookServer.start(0);
		BookServer.reset();
		new URL(server + "/addMark.do?type=add&bookID=101&loginName=reader1&spineIndex=2&pageInSpine=0&totalInSpine=1"
				+ "&pageContent=" + URLEncoder.encode("秋", "UTF-8")).openStream().close();
		// The server base goes through this system property and is cleared in finally, so later
		// tests in the same JVM do not see it.
		System.setProperty("app.server", server);
		// The account matches the loginName the server mark was stored under.
		UserManager.currentUserInfo.setUserAccount("reader1");
		ShelfBook book = epubBook();
		book.setBookId("101");
		EpubReadingActivity reader = open(book);
		try {
			click(reader, R.id.btnMark);
			Activity menu = menu(reader);
			// Polls with real sleeps while idle runs callbacks, for at most 300 × 10 ms, until the
			// first stored mark is on spine 2. If it never gets there, the assertions below
			// decide.
			for (int i = 0; i < 300 && RMReadController.GLOBAL_DATA.dbManager.getMarks().get(0).spine != 2; i++) {
				Thread.sleep(10);
				idle();
			}
			click(menu, R.id.reading_menu_tv_bookmark);
			ListView list = (ListView) menu.findViewById(R.id.reading_menu_lv_list);
			// Only one mark is listed, the server's, even though a mark was added locally first.
			assertEquals(1, list.getAdapter().getCount());
			list.getAdapter().getView(0, null, list).performClick();
			returnTo(reader, menu);
			assertTrue(page(reader.epubview).contains("秋天的花"));
		} finally {
			System.clearProperty("app.server");
		}
	}

	@Test
	public void addsGoesToEditsAndDeletesANoteOnSelectedText() throws Exception {
		EpubReadingActivity reader = open(epubBook());
		reader.epubview.showSpine(1, 0, null);
		((RMEPUBView.JSInterface) shadowOf(reader.epubview).getJavascriptInterface("rmkj")).onSelection("夏天", 10, 10, 40, 20);
		idle();
		// The tool's note button opens the editor with the selected text.
		click(reader, R.id.tv_reading_tool_note);
		Activity editor = next(reader);
		assertEquals("夏天", ((TextView) editor.findViewById(R.id.tv_content)).getText().toString());
		((EditText) editor.findViewById(R.id.et_note)).setText("热");
		// global_btn_hidden saves the note, and it is stored with spine 1, where the text was
		// selected.
		click(editor, R.id.global_btn_hidden);
		RMReadingNote note = RMReadController.GLOBAL_DATA.dbManager.getNotes().get(0);
		assertEquals("热", note.noteText);
		assertEquals(1, note.spine);

		// Moving to spine 0 first means the jump from the note shows up as a change back to spine
		// 1.
		reader.epubview.showSpine(0, 0, null);
		Activity menu = menu(reader);
		click(menu, R.id.reading_menu_tv_note);
		ListView list = (ListView) menu.findViewById(R.id.reading_menu_lv_list);
		list.getAdapter().getView(0, null, list).performClick();
		returnTo(reader, menu);
		assertTrue(page(reader.epubview).contains("夏天到了"));

		menu = menu(reader);
		click(menu, R.id.reading_menu_tv_note);
		list = (ListView) menu.findViewById(R.id.reading_menu_lv_list);
		// A plain item click, unlike the row view's own click above, opens the editor for the note
		// instead of jumping.
		list.performItemClick(null, 0, 0);
		editor = next(menu);
		((EditText) editor.findViewById(R.id.et_note)).setText("很热");
		click(editor, R.id.global_btn_hidden);
		// Editing keeps the note's id, so getNote finds the same note carrying the new text.
		assertEquals("很热", RMReadController.GLOBAL_DATA.dbManager.getNote(note.noteID).noteText);
		// The delete icon removes the note from the database at once.
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete_note).performClick();
		assertEquals(0, RMReadController.GLOBAL_DATA.dbManager.getNotes().size());
	}

	/**
	 * Types the keyword, starts the search, then waits in real time, up to 200 × 10 ms, while the
	 * latest dialog is showing. It returns the result list either way.
	 */
	private static ListView search(Activity searchScreen, String keyword) throws Exception {
		((EditText) searchScreen.findViewById(R.id.et_search)).setText(keyword);
		click(searchScreen, R.id.iv_search);
		ListView list = (ListView) searchScreen.findViewById(R.id.lv_search);
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(10);
			idle();
		}
		return list;
	}

	@Test
	public void searchesTheBookAndStepsThroughTheHits() throws Exception {
		EpubReadingActivity reader = open(epubBook());
		click(reader, R.id.btnSearch);
		Activity searchScreen = next(reader);
		ListView list = search(searchScreen, "花");
		// Three hits; item 1 opens the detail screen on the second of them.
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		Activity detail = next(searchScreen);
		idle();
		// The detail screen's RMEPUBView is the first child of ll_content.
		RMEPUBView view = (RMEPUBView) ((android.view.ViewGroup) detail.findViewById(R.id.ll_content)).getChildAt(0);
		// The current hit is wrapped in a span with class rmhl and id rmcur.
		assertTrue(page(view).contains("又一朵<span class=\"rmhl\" id=\"rmcur\">花</span>"));
		click(detail, R.id.tv_next);
		assertTrue(page(view).contains("秋天的<span class=\"rmhl\" id=\"rmcur\">花</span>"));
		// A second next at the last hit leaves the highlight where it was.
		click(detail, R.id.tv_next);
		assertTrue(page(view).contains("秋天的<span class=\"rmhl\" id=\"rmcur\">花</span>"));
		click(detail, R.id.tv_prev);
		assertTrue(page(view).contains("又一朵<span class=\"rmhl\" id=\"rmcur\">花</span>"));
		// Text is searched as the page shows it, entities decoded.
		assertEquals(0, search(searchScreen, "amp").getAdapter().getCount());
		// A query holding an ampersand finds one hit. In the page it stays escaped as &amp; inside
		// the highlight span.
		list = search(searchScreen, "很清 & 很静");
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		detail = next(searchScreen);
		idle();
		view = (RMEPUBView) ((android.view.ViewGroup) detail.findViewById(R.id.ll_content)).getChildAt(0);
		assertTrue(page(view).contains("<span class=\"rmhl\" id=\"rmcur\">很清 &amp; 很静</span>"));
	}

	@Test
	public void anEmptySearchEndsWithNoHits() throws Exception {
		EpubReadingActivity reader = open(epubBook());
		click(reader, R.id.btnSearch);
		Activity searchScreen = next(reader);
		// A word that is not in the book gives an empty list, and the waiting dialog must also
		// have closed.
		assertEquals(0, search(searchScreen, "冬").getAdapter().getCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void readingSettingsApplyToThePageAndAreKeptAcrossOpens() throws Exception {
		ShelfBook book = epubBook();
		EpubReadingActivity reader = open(book);
		click(reader, R.id.btn_font);
		// The font panel's buttons change the inline CSS to a 120% font size and a 210% line
		// height.
		click(reader, R.id.btnFontIncrease);
		click(reader, R.id.btnLineSpacingSmall);
		assertTrue(page(reader.epubview).contains("font-size:120%"));
		assertTrue(page(reader.epubview).contains("line-height:210%"));
		click(reader, R.id.btn_brightness);
		// Night mode changes the text colour in the page's CSS.
		click(reader, R.id.btnNightMode);
		assertTrue(page(reader.epubview).contains("color:#666666"));
		click(reader, R.id.btn_more);
		click(reader, R.id.btnSingType);
		// With volume-key paging on, volume down turns to the next spine.
		reader.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertTrue(page(reader.epubview).contains("夏天到了"));
		// Takes the reader through pause, stop and destroy. A newly built ReadingSetting then
		// shows that the font size and night colour survived a reopen.
		running.pause().stop().destroy();

		ReadingSetting.initNewInstance(RuntimeEnvironment.getApplication());
		EpubReadingActivity again = open(book);
		assertTrue(page(again.epubview).contains("font-size:120%"));
		assertTrue(page(again.epubview).contains("color:#666666"));
	}

	@Test
	public void resumesWhereTheReaderWasClosed() throws Exception {
		EpubReadingActivity reader = open(epubBook());
		// Moves to spine 2 through the progress callback; btnReturn then hands back the book with
		// chapter 2 stored.
		reader.onProgressChangePosition(reader.epubview, 2);
		reader.findViewById(R.id.btnReturn).performClick();
		ShelfBook saved = shadowOf(reader).getResultIntent().getParcelableExtra("activity_book_key");
		assertEquals(2, saved.getReadingChapter());
		// Reopening the returned book starts at that chapter.
		EpubReadingActivity again = open(saved);
		assertTrue(page(again.epubview).contains("秋天的花"));
	}

	@Test
	public void aTrialEndsWithTheBuyPromptAndTheMenuGoesToBuy() throws Exception {
		ShelfBook book = epubBook();
		// A priced trial: a forward tap on the last spine shows the trial-over prompt with the
		// price as set.
		book.setTrial(true);
		book.setFreeBookFileType("epub");
		book.setBookPrice("9.90");
		EpubReadingActivity reader = open(book);
		reader.epubview.showSpine(2, 0, null);
		tap(reader.epubview, 0.9f);
		assertTrue(reader.isTryOverShow());
		assertEquals("9.90", ((TextView) reader.findViewById(R.id.tv_price)).getText().toString());
		// Buy finishes the reader with RESULT_OK.
		click(reader, R.id.btn_buy);
		assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
		assertTrue(reader.isFinishing());

		// Reopened, the trial still takes a mark, and istryreadbuy returns the book flagged for
		// purchase.
		reader = open(book);
		click(reader, R.id.btnMark);
		Activity menu = menu(reader);
		click(menu, R.id.reading_menu_tv_bookmark);
		assertEquals(1, ((ListView) menu.findViewById(R.id.reading_menu_lv_list)).getAdapter().getCount());
		click(reader, R.id.istryreadbuy);
		ShelfBook back = shadowOf(reader).getResultIntent().getParcelableExtra("activity_book_key");
		assertTrue(back.isTryBuy());
	}
}

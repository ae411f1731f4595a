/*
 * Robolectric tests that drive the shelf tab of MainActivity end to end through the static helpers
 * of AppTesting: log in, build the shelf, download rows, open them in the matching reader, delete
 * by dragging, search, import local files, and buy a trial copy. Work that finishes asynchronously
 * is awaited with waitFor, polling a condition instead of sleeping. Outcomes are checked three
 * ways: on views, on files on disk, and on the server's own answers read back with get.
 */
package com.f.xbnlkjdxcbs.fragment.tab;

import static com.f.xbnlkjdxcbs.AppTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.BookDetailManageActivity;
import com.f.xbnlkjdxcbs.activity.CommitOrderActivity;
import com.f.xbnlkjdxcbs.activity.LocalFileActivity;
import com.f.xbnlkjdxcbs.activity.MainActivity;
import com.f.xbnlkjdxcbs.activity.ReadingPdfActivity;
import com.f.xbnlkjdxcbs.entities.DownloadInfo;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.lidroid.xutils.http.HttpHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import rmkj.android.ggebook.reading.activity.EpubReadingActivity;
import rmkj.android.ggebook.reading.activity.TxtReadingActivity;

/** The shelf's jobs, each from MainActivity's shelf tab against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class BookShelfJobsTest {
	@Before
	public void setUp() throws Exception {
		// JUnit runs this before every test method, so startServer runs once per test.
		startServer();
	}

	@Test
	public void showsTheShelfInGridAndListWithTheRecentlyReadOnTop() throws Exception {
		login("lin_reader");
		MainActivity a = shelf(2);
		// The indexnull view shows only while nothing has been opened; it must be hidden once two
		// books have been downloaded and opened.
		assertTrue(a.findViewById(R.id.indexnull).isShown());
		download(a, "山海短歌");
		// Clicking a downloaded row starts a reader. The reader helper is given the class it
		// expects, and each title here must open a different reader class.
		row(a, "山海短歌").performClick();
		assertEquals("山海短歌", reader(a, ReadingPdfActivity.class).getBookName());
		download(a, "春日小札");
		row(a, "春日小札").performClick();
		reader(a, EpubReadingActivity.class);
		assertFalse(a.findViewById(R.id.indexnull).isShown());
		// The two titles were opened first 山海短歌, then 春日小札. So lastread1 must reopen the later one
		// and lastread2 the earlier one.
		a.findViewById(R.id.lastread1).performClick();
		assertEquals("春日小札", reader(a, EpubReadingActivity.class).getBookName());
		a.findViewById(R.id.lastread2).performClick();
		assertEquals("山海短歌", reader(a, ReadingPdfActivity.class).getBookName());

		// After button1_gol is clicked, UserManager.getMode must be false. A newly built shelf
		// must still show the book's author on its row.
		a.findViewById(R.id.button1_gol).performClick();
		assertFalse(UserManager.getMode(a));
		MainActivity again = shelf(2);
		assertEquals("林晚", ((TextView) row(again, "春日小札").findViewById(R.id.textview_author)).getText().toString());
	}

	@Test
	public void downloadsABookWithProgressThenTellsTheServer() throws Exception {
		login("lin_reader");
		MainActivity a = shelf(2);
		// The view reference is taken before the download. The GONE check afterwards therefore
		// only passes if this same row view is updated.
		View progress = row(a, "春日小札").findViewById(R.id.progresspercent);
		assertEquals(View.VISIBLE, progress.getVisibility());
		DownloadInfo info = download(a, "春日小札");
		assertEquals(HttpHandler.State.SUCCESS, info.getState());
		File file = new File(book(a, "春日小札").getBookLocalPath());
		// The saved file must be exactly as long as the full book in the stub data. Progress and
		// file length in DownloadInfo must both equal that length, meaning the download reached
		// 100%.
		assertEquals(new File("stubs/server/data/books/1001.epub").length(), file.length());
		assertEquals(file.length(), info.getProgress());
		assertEquals(file.length(), info.getFileLength());
		assertEquals(View.GONE, progress.getVisibility());
		// The server's detail for pubId 101 must flag isDownload "1" for this user. The check is
		// polled because the report need not have landed when the download state becomes SUCCESS.
		waitFor(() -> get("/portal/mobile-api/mobileBook/getBookDetail.do?pubId=101&loginName=lin_reader").contains("\"isDownload\":\"1\""));
	}

	@Test
	public void removesABookByDraggingItOntoTheDeleteBand() throws Exception {
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		login("lin_reader");
		MainActivity a = shelf(2);
		// The path is read before downloading, so the same file can be shown to appear and later
		// to disappear.
		File file = new File(book(a, "山海短歌").getBookLocalPath());
		download(a, "山海短歌");
		assertTrue(file.exists());
		View cell = row(a, "山海短歌");
		View layer = a.findViewById(R.id.drag_layer);
		int[] at = new int[2];
		cell.getLocationInWindow(at);
		// The gesture begins 5 px inside the cell's top-left corner, in window coordinates. The
		// long click starts the drag, and the move and release both land at (20, 10), near the
		// window's top-left corner, where this test expects the delete band to be.
		layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		assertTrue(cell.performLongClick());
		layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20, 10, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 10, 0));
		// The confirming label is searched for by its text across the whole decor view. It shows
		// up only after the drop, hence the wait.
		waitFor(() -> text(a.getWindow().getDecorView(), "删除") != null);
		TextView delete = text(a.getWindow().getDecorView(), "删除");
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		// The deletion must show in three places: the current adapter drops to 1, the local file
		// is removed, and the server's shelf list for this token no longer names the title.
		waitFor(() -> fragment(a).getCurrentAdapter().getCount() == 1);
		assertFalse(file.exists());
		waitFor(() -> !get("/portal/mobile-api/mobileMember/getBookShelfList.do?token=" + UserManager.currentUserInfo.getToken()).contains("山海短歌"));
		shelf(1);
	}

	@Test
	public void searchesTheShelfByTitle() throws Exception {
		login("lin_reader");
		MainActivity a = shelf(2);
		a.findViewById(R.id.search_btn).performClick();
		// search_et only exists after the search button is clicked, so the test waits until
		// findViewById finds it.
		waitFor(() -> a.findViewById(R.id.search_et) != null);
		EditText query = a.findViewById(R.id.search_et);
		ListView found = a.findViewById(R.id.search_list);
		// Filtering runs as the text changes, with no wait. The prefix 山海 matches exactly one
		// book, and an unknown title matches none and shows no_result.
		query.setText("山海");
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("山海短歌", ((ShelfBook) found.getAdapter().getItem(0)).getBookName());
		query.setText("无此书");
		assertEquals(0, found.getAdapter().getCount());
		assertTrue(a.findViewById(R.id.no_result).isShown());
		// Switching to tab 1 and back, then idling, may replace the search views. Both views are
		// therefore looked up again rather than reusing query and found.
		a.getmTabHost().setCurrentTab(1);
		a.getmTabHost().setCurrentTab(0);
		idle();
		((EditText) a.findViewById(R.id.search_et)).setText("山海");
		assertEquals(1, ((ListView) a.findViewById(R.id.search_list)).getAdapter().getCount());
	}

	@Test
	public void importsLocalFiles() throws Exception {
		// Four files are written into Books on external storage: an upper-case TXT, an EPUB, a PDF
		// and a .doc. All of them contain the same small UTF-8 text.
		File books = new File(Environment.getExternalStorageDirectory(), "Books");
		books.mkdirs();
		for (String name : Arrays.asList("BOOK.TXT", "诗.epub", "图.pdf", "note.doc")) {
			Files.write(new File(books, name).toPath(), "书".getBytes("UTF-8"));
		}
		// The storage state is set to mounted before the shelf is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login("reader1");
		MainActivity a = shelf(1);
		a.findViewById(R.id.importlocalbtn).performClick();
		// The import button must start an activity for a result, with an empty selectedFiles list.
		// Robolectric does not launch it, so the test builds LocalFileActivity from that same
		// intent.
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(new ArrayList<String>(), asked.intent.getStringArrayListExtra("selectedFiles"));
		LocalFileActivity pick = Robolectric.buildActivity(LocalFileActivity.class, asked.intent).setup().get();
		ListView list = pick.findViewById(R.id.localfile_list);
		// The list starts with one entry. Clicking that entry must list three entries, one fewer
		// than the four files written.
		waitFor(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Entries 0 and 1 are picked; the shelf's adapter must then reach a count of 3.
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(1);
		pick.findViewById(R.id.localfile_import).performClick();
		Intent result = shadowOf(pick).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		// The picker's result is delivered to MainActivity against the original request intent, as
		// Android would pair them.
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, result);
		waitFor(() -> fragment(a).getCurrentAdapter().getCount() == 3);
		MainActivity again = shelf(3);
		// The row for BOOK.TXT is titled BOOK, without its extension, and opens TxtReadingActivity
		// with the file type "txt" in lower case.
		row(again, "BOOK").performClick();
		assertEquals("txt", reader(again, TxtReadingActivity.class).getBookFileType());
	}

	@Test
	public void opensABookAndATrialInTrialModeThenBuysItFromTheEndPage() throws Exception {
		login("reader1");
		get("/portal/mobile-api/mobileMember/addBookShelf.do?pubId=101&type=1&token=" + UserManager.currentUserInfo.getToken());
		MainActivity a = shelf(2);
		assertEquals("试读", text(row(a, "春日小札"), "试读").getText().toString());
		download(a, "旧城故事");
		row(a, "旧城故事").performClick();
		// A book that is already owned opens with isTrial false.
		assertFalse(reader(a, TxtReadingActivity.class).isTrial());
		download(a, "春日小札");
		// The trial download must match the stub trial file's length, not the full book's.
		assertEquals(new File("stubs/server/data/trial/1001.epub").length(), new File(book(a, "春日小札").getBookLocalPath()).length());
		String trialPath = book(a, "春日小札").getBookLocalPath();
		row(a, "春日小札").performClick();
		// Peeking leaves the started request queued, so the reader helper on the next line can
		// still take it. The intent is kept so the result can be returned against it.
		Intent open = shadowOf(a).peekNextStartedActivityForResult().intent;
		assertTrue(reader(a, EpubReadingActivity.class).isTrial());
		// The test builds the reader itself and forces the end-of-trial view. The buy button's
		// result, delivered to MainActivity, must then start BookDetailManageActivity.
		EpubReadingActivity trial = Robolectric.buildActivity(EpubReadingActivity.class, open).setup().get();
		trial.showTryOverView();
		trial.findViewById(R.id.btn_buy).performClick();
		shadowOf(a).receiveResult(open, shadowOf(trial).getResultCode(), shadowOf(trial).getResultIntent());
		BookDetailManageActivity detail = next(a, BookDetailManageActivity.class);
		// The detail screen loads asynchronously; it is ready once it shows the title and a
		// non-empty tv_buy text.
		waitFor(() -> shown(detail, R.id.bookname).equals("春日小札") && shown(detail, R.id.tv_buy).length() > 0);

		// Orders and pays through rl_xnb, then waits for the order screen to finish. After that
		// the trial file must be gone.
		CommitOrderActivity o = order(detail);
		pay(o, R.id.rl_xnb);
		waitFor(o::isFinishing);
		assertFalse(new File(trialPath).exists());
		MainActivity again = shelf(2);
		// Downloading again must yield the full book byte for byte, and it must open with isTrial
		// false.
		assertEquals(HttpHandler.State.SUCCESS, download(again, "春日小札").getState());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/books/1001.epub").toPath()),
				Files.readAllBytes(new File(book(again, "春日小札").getBookLocalPath()).toPath()));
		row(again, "春日小札").performClick();
		assertFalse(reader(again, EpubReadingActivity.class).isTrial());
	}
}

/*
 * Tests the shelf's edge cases on a fixed 360×800 dp screen: a download that fails and is then
 * resumed, a book whose file was deleted, a DRM-protected file with no key, and an empty shelf
 * with a search that finds nothing. Shelf tests sign in, open MainActivity's shelf with the
 * expected book count and act on rows by title. The DRM test works directly on DRMChecker with a
 * file written into a temporary folder.
 */
package com.f.xbnlkjdxcbs.fragment.tab;

import static com.f.xbnlkjdxcbs.AppTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.MainActivity;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.lidroid.xutils.http.HttpHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import rmkj.android.ggebook.reading.DRMChecker;
import rmkj.android.ggebook.reading.activity.TxtReadingActivity;

/** What the shelf's jobs rest on: a failed download, a missing file, a protected file, an empty shelf. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class BookShelfBranchesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		startServer();
	}

	@Test
	public void aFailedDownloadIsShownAndATapResumesIt() throws Exception {
		login("lin_reader");
		MainActivity a = shelf(2);
		// Pointing app.server at port 1 of the loopback address makes the download fail. The real
		// address is put back before the retry.
		System.setProperty("app.server", "http://127.0.0.1:1");
		assertEquals(HttpHandler.State.FAILURE, download(a, "春日小札").getState());
		assertEquals(View.VISIBLE, row(a, "春日小札").findViewById(R.id.progresspercent).getVisibility());
		assertFalse(new File(book(a, "春日小札").getBookLocalPath()).exists());
		System.setProperty("app.server", base);
		// The failed attempt must not be recorded on the server as downloaded.
		assertTrue(get("/portal/mobile-api/mobileBook/getBookDetail.do?pubId=101&loginName=lin_reader").contains("\"isDownload\":\"0\""));
		assertEquals(HttpHandler.State.SUCCESS, download(a, "春日小札").getState());
		assertTrue(new File(book(a, "春日小札").getBookLocalPath()).exists());
	}

	@Test
	public void aMissingFileIsNotOpened() throws Exception {
		login("reader1");
		MainActivity a = shelf(1);
		download(a, "旧城故事");
		row(a, "旧城故事").performClick();
		// Opening the book once and taking its started intent clears it, so the null check at the
		// end sees only what the shortcut tap started.
		shadowOf(a).getNextStartedActivity();
		assertTrue(new File(book(a, "旧城故事").getBookLocalPath()).delete());
		// lastread1, the last-read shortcut, must refuse with a toast when the book's file is
		// gone.
		a.findViewById(R.id.lastread1).performClick();
		assertEquals("书籍文件不存在,请删除书籍", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aProtectedFileIsRefusedWithoutAKey() throws Exception {
		login("reader1");
		File file = tmp.newFile("drm.epub");
		// The written bytes make checkFile treat the file as protected, as the assertion below
		// requires.
		Files.write(file.toPath(), " RMKJDRM000000000004abcdPK".getBytes("UTF-8"));
		ShelfBook book = ShelfBook.createFromLocalPath(file.getPath());
		final List<String> errors = new ArrayList<String>();
		DRMChecker checker = new DRMChecker(new DRMChecker.DRMCheckerListener() {
			public void onDecryptBegin(DRMChecker c) {
			}

			public void onDecryptDone(DRMChecker c) {
				// Recording "done" too means the list would show if decryption wrongly succeeded.
				errors.add("done");
			}

			public void onDecryptError(DRMChecker c, String message) {
				errors.add(message);
			}
		});
		assertTrue(checker.checkFile(book));
		checker.startDecrypt(book);
		waitFor(() -> !errors.isEmpty());
		// Only the decrypt error must arrive, and the book must keep its original path.
		assertEquals("[解密错误]", errors.toString());
		assertEquals(file.getPath(), book.getBookLocalPath());
	}

	@Test
	public void anEmptyShelfShowsNoBooks() throws Exception {
		login("reader2@example.com");
		MainActivity a = shelf(0);
		assertTrue(a.findViewById(R.id.indexnull).isShown());
		a.findViewById(R.id.search_btn).performClick();
		waitFor(() -> a.findViewById(R.id.search_et) != null);
		((EditText) a.findViewById(R.id.search_et)).setText("春日");
		assertTrue(a.findViewById(R.id.no_result).isShown());
	}
}

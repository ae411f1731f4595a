/*
 * Exercises the reading library on small books that TestBooks writes into the JUnit temporary
 * folder. It covers the EPUB spine and NCX table of contents, the refusal of damaged EPUB files,
 * and the splitting of TXT books at chapter headings. It also covers search hit counting and
 * highlighting, and the mark and note store of RMReadingManager. Robolectric supplies the
 * application context that the manager needs.
 */
package rmkj.lib.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import rmkj.lib.read.db.RMReadingManager;
import rmkj.lib.read.db.RMReadingNote;
import rmkj.lib.read.epub.entity.RMEPUBNCXNavPoint;
import rmkj.lib.read.epub.entity.RMEPUBZipObject;
import rmkj.lib.read.search.RMSearchSesultItem;
import rmkj.lib.read.search.RMSearcher;
import rmkj.lib.read.txt.entry.RMTXTObject;

@RunWith(RobolectricTestRunner.class)
public class ReadingLibraryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void epubSpineFollowsTheSpineAndTheTocResolvesAgainstTheNcx() throws Exception {
		RMEPUBZipObject epub = new RMEPUBZipObject(TestBooks.epub(tmp.getRoot()).getPath());
		assertEquals(3, epub.getTotalSpine());
		// Spine paths carry a leading slash and are resolved against the OPF folder. The manifest
		// lists c3 first, so this order shows that the spine, not the manifest, decides the
		// reading order.
		assertEquals("/OEBPS/text/c1.xhtml", epub.getSpineFile(0));
		assertEquals("/OEBPS/text/c3.xhtml", epub.getSpineFile(2));
		assertTrue(RMSearcher.readSpine(epub, 1).contains("夏天到了"));
		List<RMEPUBNCXNavPoint> toc = epub.getNcxManager().getNav().getNavPoints();
		// The nested 第一节 entry is flattened in document order, giving 第一章, 第一节, 第二章, 第三章.
		assertEquals(4, toc.size());
		assertEquals("第一节", toc.get(1).getText());
		assertEquals(2, toc.get(1).getLevel());
		assertEquals(1, toc.get(2).getLevel());
		// The NCX source ../text/c1.xhtml#s1 sits in OEBPS/nav and resolves to the zip path with
		// its anchor kept and no leading slash.
		assertEquals("OEBPS/text/c1.xhtml#s1", toc.get(1).getSrc());
		// Entry 2 is 第二章, which points at c2.xhtml, the second spine item.
		assertEquals(1, epub.getSpineIndex(toc.get(2).getSrc()));
		assertEquals("第三章", epub.getSpineName(2));
		assertEquals("张三", epub.getAuthor());
	}

	@Test
	public void damagedEpubsAreRefused() throws Exception {
		File notZip = tmp.newFile("a.epub");
		new FileOutputStream(notZip).write(" RMKJDRM000000000064".getBytes());
		File noContainer = tmp.newFile("b.epub");
		// This zip holds only an empty mimetype entry and no META-INF/container.xml.
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(noContainer));
		z.putNextEntry(new ZipEntry("mimetype"));
		z.close();
		for (File f : new File[] { notZip, noContainer }) {
			try {
				new RMEPUBZipObject(f.getPath());
				// This is reached only if opening did not throw IOException; the file name tells
				// which book was wrongly accepted.
				fail(f.getName());
			} catch (IOException expected) {
			}
		}
	}

	@Test
	public void txtIsSplitAtHeadingsInUtf8OrGbk() throws Exception {
		for (String charset : new String[] { "UTF-8", "GBK" }) {
			// Each charset gets its own cache folder, so the second pass cannot reuse the first
			// pass's split files.
			File cache = tmp.newFolder(charset);
			RMTXTObject txt = new RMTXTObject(TestBooks.txt(tmp.getRoot(), charset).getPath(), cache.getPath());
			assertEquals(3, txt.getTotalSpine());
			// The preface before the first heading becomes a section named after the file.
			assertEquals("小说", txt.getSpineName(0));
			assertEquals("第二章 结束", txt.getSpineName(2));
			String html = RMSearcher.readSpine(txt, 2);
			assertTrue(html.contains("花落了。"));
			// The section holds only its own text, not the chapter before it.
			assertFalse(html.contains("花开了"));
		}
	}

	@Test
	public void searchCountsTextHitsOnlyAndMarksTheChosenOne() {
		String html = "<html><head><title>花</title></head><body><p><img alt=\"花\"/>一朵花</p><p>花</p></body></html>";
		List<RMSearchSesultItem> hits = RMSearcher.search(html, 4, "花");
		// The title and the alt attribute both contain 花 but are not counted, leaving the two
		// body-text hits.
		assertEquals(2, hits.size());
		assertEquals(1, hits.get(1).indexInSpine);
		assertEquals(4, hits.get(1).spineIndex);
		// The context is the text of the hit's paragraph.
		assertEquals("一朵花", hits.get(0).context);
		// Argument 1 picks the second hit, the lone 花 paragraph, to receive id rmcur.
		String marked = RMSearcher.markHits(html, "花", 1);
		assertTrue(marked.contains("<title>花</title>") && marked.contains("alt=\"花\""));
		assertTrue(marked.contains("一朵<span class=\"rmhl\">花</span>"));
		assertTrue(marked.contains("<p><span class=\"rmhl\" id=\"rmcur\">花</span></p>"));
	}

	@Test
	public void marksToggleAtScaledPagesPerBookAndUser() {
		RMReadingManager db = new RMReadingManager(RuntimeEnvironment.getApplication(), "/books/a.epub", "u1");
		assertTrue(db.toggleMark(1, 2, 4, "第二章"));
		// Page 2 of 4 and page 4 of 8 fall at the same place, so the mark is found at the doubled
		// count. Page 3 of 8, or spine 0, finds nothing.
		assertNotNull(db.getMark(1, 4, 8));
		assertNull(db.getMark(1, 3, 8));
		assertNull(db.getMark(0, 4, 8));
		assertEquals(0, new RMReadingManager(RuntimeEnvironment.getApplication(), "/books/a.epub", "u2").getMarks().size());
		assertEquals(0, new RMReadingManager(RuntimeEnvironment.getApplication(), "/books/b.epub", "u1").getMarks().size());
		// Toggling at the scaled equivalent removes the mark and returns false.
		assertFalse(db.toggleMark(1, 4, 8, "第二章"));
		assertEquals(0, db.getMarks().size());
	}

	@Test
	public void notesAreAddedEditedAndDeleted() {
		RMReadingManager db = new RMReadingManager(RuntimeEnvironment.getApplication(), "/books/a.epub", "u1");
		RMReadingNote note = new RMReadingNote();
		note.selectText = "花开了";
		note.noteText = "好";
		// addNote is expected to fill in noteID, which the later calls use.
		db.addNote(note);
		db.updateNote(note.noteID, "很好");
		assertEquals("很好", db.getNote(note.noteID).noteText);
		assertEquals(1, db.getNotes().size());
		db.deleteNote(note.noteID);
		assertNull(db.getNote(note.noteID));
	}
}

/*
 * Robolectric tests for the launcher shelf's edge cases and for editing and deleting a reader
 * note. Each test writes its shelf state with BookPrefUtils through YzBooks, then builds
 * MainActivity or the reader from it. A reader opened here is kept in the reader field so that
 * closeReader shuts it after the test. Book files go in a TemporaryFolder.
 */
package org.readium.sdk.android.launcher.reading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.readium.sdk.android.launcher.MainActivity;
import org.readium.sdk.android.launcher.R;
import org.readium.sdk.android.launcher.read.ReadController;
import org.readium.sdk.android.launcher.read.db.ReadingManager;
import org.readium.sdk.android.launcher.read.db.ReadingNote;
import org.readium.sdk.android.launcher.util.BookPrefUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Branches the reader module's jobs rest on: the shelf's edge cases and a note's edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class YzReaderBranchesTest {

    /**
     * TemporaryFolder gives each test a new directory and removes it afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that open a reader; otherwise it stays null and closeReader does nothing.
     */
    private ActivityController<YZWebReadingActivity> reader;

    @After
    public void closeReader() {
        if (reader != null) {
            // Steps through pause, stop and destroy in lifecycle order, ending the reader the test
            // left open.
            reader.pause().stop().destroy();
        }
    }

    @Test
    public void emptyShelfShowsTheHint() {
        // The first launch has no bookJson saved at all. The second saves an empty data array.
        // Both must show the hint, and the empty array must leave the grid with no adapter rather
        // than an empty one.
        MainActivity shelf = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.reading_hint).getVisibility());

        BookPrefUtils.setString(app, "bookJson", "{\"data\":[]}");
        shelf = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.reading_hint).getVisibility());
        assertNull(((GridView) shelf.findViewById(R.id.bookshelf_grid)).getAdapter());
    }

    @Test
    public void missingBookFileOpensNothing() {
        // gone.epub is stored as the downloaded path but is never created. The storage permission
        // is granted so that the tap gets as far as trying to open the file.
        YzBooks.shelve(app, "b5", "http://books.example/b5.epub", new File(dir.getRoot(), "gone.epub"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity shelf = Robolectric.setupActivity(MainActivity.class);
        YzBooks.firstRow(shelf).findViewById(R.id.bookshelfitembg).performClick();
        // A missing file must start nothing and raise the toast instead.
        assertNull(shadowOf(shelf).getNextStartedActivity());
        assertEquals("抱歉,无法解析的书籍!", ShadowToast.getTextOfLatestToast());
        // 获取 opens a fixed file that is not there; its "正在打开..." dialog closes when the attempt ends.
        ShadowToast.reset();
        shelf.findViewById(R.id.book_get_net).performClick();
        assertEquals("抱歉,无法解析的书籍!", ShadowToast.getTextOfLatestToast());
        // The latest dialog, the opening dialog per the comment above, must already be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noteIsEditedFromThePageAndDeletedFromTheToolAndTheList() throws Exception {
        YzBooks.shelve(app, "b6", "http://books.example/b6.epub", YzBooks.write(dir.getRoot()));
        reader = YzBooks.openFromShelf();
        YZWebReadingActivity activity = reader.get();
        // Notes are written straight into the reader's shared database before initialization.
        // onReaderInitialized then has to include them in the notes array of its open call.
        ReadingManager db = ReadController.GLOBAL_DATA.dbManager;
        // From the assertions below: the second and third arguments are the user and book that
        // getNotesInBook looks up, the fourth is the note text, and the fifth is the quoted text
        // shown in tv_content.
        db.addNote(new ReadingNote("n1", "user", "b6", "first", "Text of chapter 1.", "c1", "/2", 0));
        db.addNote(new ReadingNote("n2", "user", "b6", "second", "More.", "c1", "/4", 0));
        YzBooks.bridge(activity).onReaderInitialized();
        assertTrue(YzBooks.openedPage(activity).getJSONArray("notes").toString().contains("\"n1\""));

        // Clicking n1 on the page makes it the note that the note tool acts on. The editor opens
        // filled with that note's quote and text.
        YzBooks.bridge(activity).onNoteClicked("n1", 50f);
        activity.findViewById(R.id.tv_reading_tool_note).performClick();
        Intent toEditor = shadowOf(activity).getNextStartedActivity();
        YuezhiEpubReadNoteActivity editor = Robolectric.buildActivity(YuezhiEpubReadNoteActivity.class, toEditor).setup().get();
        assertEquals("Text of chapter 1.", ((TextView) editor.findViewById(R.id.tv_content)).getText().toString());
        EditText text = (EditText) editor.findViewById(R.id.et_note);
        assertEquals("first", text.getText().toString());
        text.setText("edited");
        editor.findViewById(R.id.iv_tools_note_sure).performClick();
        // Saving writes the new text to the database at once, so no result has to be returned to
        // the reader for this check.
        assertEquals("edited", db.getNoteByNoteId("n1").descript);

        YzBooks.bridge(activity).onNoteClicked("n2", 50f);
        // The delete tool removes n2 from the page through reader.removeNote and from the
        // database, leaving only n1.
        activity.findViewById(R.id.tv_read_tool_delete).performClick();
        assertEquals("reader.removeNote(\"n2\")", YzBooks.web(activity).getLastEvaluatedJavascript());
        assertEquals(1, db.getNotesInBook("user", "b6").size());

        activity.findViewById(R.id.ll_tools_note).performClick();
        ReadingNoteListActivityYz notes = Robolectric.buildActivity(ReadingNoteListActivityYz.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Long-clicking row 0, the remaining n1, opens a popup. Its actions are the first child of
        // the dialog's content frame, and the first action must delete the note.
        notes.mListView.getOnItemLongClickListener().onItemLongClick(notes.mListView, null, 0, 0);
        Dialog popup = ShadowDialog.getLatestDialog();
        ViewGroup actions = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        actions.getChildAt(0).performClick();
        assertEquals(0, db.getNotesInBook("user", "b6").size());
        assertEquals(0, notes.mListView.getAdapter().getCount());
        // The deletion must empty both the database and the list, and close the popup.
        assertFalse(popup.isShowing());
    }
}

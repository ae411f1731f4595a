/*
 * Reader for plain-text books. It creates an RMEPUBView and an RMReadController for the book's
 * local file and the current user, and registers this activity for JS clicks, page changes and
 * spine changes, along with the inherited selection listener. It then loads the txt into the
 * controller, which uses a content cache directory for this book. The menu action opens
 * TxtReadingMenuActivity.
 */
package rmkj.android.ggebook.reading.activity;

import android.content.Intent;
import android.os.Bundle;

import com.f.xbnlkjdxcbs.utils.FileSystem;
import com.f.xbnlkjdxcbs.utils.UserManager;

import rmkj.lib.read.RMReadController;
import rmkj.lib.read.view.RMEPUBView;

public class TxtReadingActivity extends RMWebReadingActivity
{

    @Override
    public RMEPUBView getDocumentView(Bundle savedInstanceState)
    {
        // epubview and container are inherited fields, and the rest of the reader works through
        // them. The listeners are attached before loadTxt so they are in place once loading
        // starts.
        epubview = new RMEPUBView(this);
        container = new RMReadController(
                epubview,
                book.getBookLocalPath(),
                UserManager.currentUserInfo.getUserId());
        container.setOnJSClick(this);
        container.setOnPageChaneListener(this);
        container.setOnSpineChangedListener(this);
        container.setOnSelectionListener(selectionListener);
        container.loadTxt(
                book.getBookLocalPath(),
                FileSystem.sharedInstance().getBookContentCachesDir(book),
                this);
        return epubview;
    }

    @Override
    public void onClickMenu()
    {
        Intent intent = new Intent(this, TxtReadingMenuActivity.class);
        // Fills a missing author from the loaded view so the menu has one to show.
        if (book.getBookAuthor() == null)
        {
            book.setBookAuthor(epubview.getBookAuthor());
        }
        intent.putExtra("activity_book_key", book);
        // The menu is started with request code 1.
        startActivityForResult(intent, 1);
    }
}

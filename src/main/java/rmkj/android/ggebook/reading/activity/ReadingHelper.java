/*
 * Opens a shelf book in the reader that matches its file type. The public entry points first check
 * that the book's local file exists. If it is missing they show a toast and stop; otherwise they
 * hand the book to one of two private readBook overloads. Trial books are routed by their
 * free-edition file type and full books by their main file type. "rzp", "txt" and "pdf" start an
 * activity for a result with the book under "activity_book_key", while "epub" either starts
 * EpubReadingActivity or, in the Context overload, goes through openEpub to ReadUtils. A
 * DRMChecker is held with this helper as its listener, and its callbacks here are empty.
 */
package rmkj.android.ggebook.reading.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.f.xbnlkjdxcbs.activity.ReadingPdfActivity;
import com.f.xbnlkjdxcbs.app.BaseApplication;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;

import org.readium.sdk.android.ReadUtils;

import rmkj.android.ggebook.reading.DRMChecker;
import rmkj.lib.utils.RMFileUtil;

/**
 * Sends a ShelfBook to the reader screen that matches its file type. Every reader is started for a
 * result with request code BaseActivity.REQUEST_READING and gets the book as the extra "activity_book_key".
 */
public class ReadingHelper implements DRMChecker.DRMCheckerListener
{

    /**
     * Host activity: it shows the toasts, is the source of each Intent and receives
     * startActivityForResult, so reader results return to its onActivityResult.
     */
    Activity activity;
    /**
     * Built with this helper as its listener, so decrypt progress is reported to the three
     * callbacks at the end of the class.
     */
    private DRMChecker drmChecker = new DRMChecker(this);

    public ReadingHelper(Activity activity)
    {
        this.activity = activity;

    }

    /**
     * Message shown when the book's local file cannot be found; the user is told to delete the
     * book.
     */
    private static final String BOOK_NOTEXIST_STRING = "书籍文件不存在,请删除书籍";


    /**
     * Runs the existence check, then takes the single-argument readBook path, where epub and rzp
     * share EpubReadingActivity and pdf honours BaseApplication.isUseNewPDF.
     */
    public void startReading(ShelfBook book)
    {
        if (!RMFileUtil.isFileExist(book.getBookLocalPath()))
        {
            Util.showToast(activity, BOOK_NOTEXIST_STRING);
            return;
        }

        readBook(book);
    }

    /**
     * A null local path is taken to mean the book is not downloaded yet. In that case decryption
     * starts only when checkFile returns true, and nothing else happens otherwise. A non-null path
     * goes straight to readBook.
     */
    private void beginReadingAfterCheckValid(ShelfBook book)
    {
        if (book.getBookLocalPath() == null)
        { // book not downloaded yet
            if (drmChecker.checkFile(book))
            {
                drmChecker.startDecrypt(book);
            }
        }
        else
        {
            // book has been downloaded
            readBook(book);
        }
    }

    /**
     * Same existence check as the other overload, but it routes through readBook(book, context),
     * so an epub is opened by ReadUtils with the given context. Toasts still go to the stored
     * activity, not to context.
     */
    public void startReading(ShelfBook book, Context context)
    {
        if (!RMFileUtil.isFileExist(book.getBookLocalPath()))
        {
            Util.showToast(activity, BOOK_NOTEXIST_STRING);
            return;
        }

        readBook(book, context);
    }

    /**
     * Passes the local path, the current user's id and the book id to ReadUtils.openEpubBook.
     * UserManager.currentUserInfo is dereferenced, so a user must be signed in before this runs.
     */
    public void openEpub(ShelfBook book, Context context)
    {
        if (!RMFileUtil.isFileExist(book.getBookLocalPath()))
        {
            Util.showToast(activity, BOOK_NOTEXIST_STRING);
            return;
        }

        LogUtil.w("openEpub: ----" + book.getBookLocalPath());
        ReadUtils.openEpubBook(context,
                book.getBookLocalPath(),
                UserManager.currentUserInfo.getUserId(),
                book.getBookId());
    }

    /**
     * The first guard rejects only when both types are null, so each branch checks its own type
     * again. For example, a trial book with freeBookFileType null and bookFileType "pdf" passes
     * the first guard and then hits the toast in the trial branch. A type string that matches no
     * branch, such as "mobi", opens nothing and shows no toast.
     */
    private void readBook(ShelfBook book, Context context)
    {

        if (book.getBookFileType() == null
                && book.getFreeBookFileType() == null)
        {

            Util.showToast(activity, "无法获取书籍类型");
            return;
        }
        LogUtil.w("readBook: ====试读标识===" + book.isTrial());
        if (book.isTrial())
        {
            if (book.getFreeBookFileType() == null)
            {
                Util.showToast(activity, "无法获取书籍类型");
                return;
            }
            // Goes through openEpub, which checks again that the file exists before calling
            // ReadUtils.
            if (book.getFreeBookFileType().equals("epub"))
            {

                openEpub(book, context);
            }
            else if (book.getFreeBookFileType().equals("rzp"))
            {
                Intent intent = new Intent(activity, EpubReadingActivity.class);
                intent.putExtra("activity_book_key", book);
                activity.startActivityForResult(intent, BaseActivity.REQUEST_READING);
            }
            else if (book.getFreeBookFileType().equals("txt"))
            {
                Intent intent = new Intent(activity, TxtReadingActivity.class);
                intent.putExtra("activity_book_key", book);
                activity.startActivityForResult(intent, BaseActivity.REQUEST_READING);
            }
            else if (book.getFreeBookFileType().equals("pdf"))
            {
                // In this overload pdf always opens PDFReadingActivity;
                // BaseApplication.isUseNewPDF is not consulted.
                LogUtil.w("readBook: ------pdf-----" + book.getFreeBookFileType());
                Intent intent = new Intent(activity, PDFReadingActivity.class);
                intent.putExtra("activity_book_key", book);
                activity.startActivityForResult(intent, BaseActivity.REQUEST_READING);
            }
        }
        else
        {
            // Non-trial books use the main file type, which gets the same null check the trial
            // branch does.
            if (book.getBookFileType() == null)
            {
                Util.showToast(activity, "无法获取书籍类型");
                return;
            }
            if (book.getBookFileType().equals("epub"))
            {

                openEpub(book, context);
            }
            else if (book.getBookFileType().equals("rzp"))
            {
                Intent intent = new Intent(activity, EpubReadingActivity.class);
                intent.putExtra("activity_book_key", book);
                activity.startActivityForResult(intent, BaseActivity.REQUEST_READING);
            }
            else if (book.getBookFileType().equals("txt"))
            {
                Intent intent = new Intent(activity, TxtReadingActivity.class);
                intent.putExtra("activity_book_key", book);
                activity.startActivityForResult(intent, BaseActivity.REQUEST_READING);
            }
            else if (book.getBookFileType().equals("pdf"))
            {
                Intent intent = new Intent(activity, PDFReadingActivity.class);
                intent.putExtra("activity_book_key", book);
                activity.startActivityForResult(intent, BaseActivity.REQUEST_READING);
            }
        }

    }

    /**
     * Same routing rules as the Context overload, except that epub and rzp both open
     * EpubReadingActivity and pdf picks its activity from a global flag.
     */
    private void readBook(ShelfBook book)
    {

        if (book.getBookFileType() == null
                && book.getFreeBookFileType() == null)
        {

            Util.showToast(activity, "无法获取书籍类型");
            return;
        }
        if (book.isTrial())
        {
            if (book.getFreeBookFileType() == null)
            {
                Util.showToast(activity, "无法获取书籍类型");
                return;
            }
            if (book.getFreeBookFileType().equals("epub")
                    || book.getFreeBookFileType().equals("rzp"))
            {
                Intent intent = new Intent(activity, EpubReadingActivity.class);
                intent.putExtra("activity_book_key", book);
                activity.startActivityForResult(intent, BaseActivity.REQUEST_READING);
            }
            else if (book.getFreeBookFileType().equals("txt"))
            {
                Intent intent = new Intent(activity, TxtReadingActivity.class);
                intent.putExtra("activity_book_key", book);
                activity.startActivityForResult(intent, BaseActivity.REQUEST_READING);
            }
            else if (book.getFreeBookFileType().equals("pdf"))
            {
                Intent intent;
                // The flag is read on each call, so changing it takes effect for the next book
                // opened.
                if (BaseApplication.isUseNewPDF)
                {
                    intent = new Intent(activity, ReadingPdfActivity.class);
                }
                else
                {
                    intent = new Intent(activity, PDFReadingActivity.class);
                }
                intent.putExtra("activity_book_key", book);
                activity.startActivityForResult(intent, BaseActivity.REQUEST_READING);
            }
        }
        else
        {
            if (book.getBookFileType() == null)
            {
                Util.showToast(activity, "无法获取书籍类型");
                return;
            }
            if (book.getBookFileType().equals("epub")
                    || book.getBookFileType().equals("rzp"))
            {
                Intent intent = new Intent(activity, EpubReadingActivity.class);
                intent.putExtra("activity_book_key", book);
                activity.startActivityForResult(intent, BaseActivity.REQUEST_READING);
            }
            else if (book.getBookFileType().equals("txt"))
            {
                Intent intent = new Intent(activity, TxtReadingActivity.class);
                intent.putExtra("activity_book_key", book);
                activity.startActivityForResult(intent, BaseActivity.REQUEST_READING);
            }
            else if (book.getBookFileType().equals("pdf"))
            {
                Intent intent;
                if (BaseApplication.isUseNewPDF)
                {
                    intent = new Intent(activity, ReadingPdfActivity.class);
                }
                else
                {
                    intent = new Intent(activity, PDFReadingActivity.class);
                }
                intent.putExtra("activity_book_key", book);
                activity.startActivityForResult(intent, BaseActivity.REQUEST_READING);
            }
        }

    }

    /**
     * Decrypt begin, done and error do nothing here: no UI is shown, and finishing decryption does
     * not open the book.
     */
    @Override
    public void onDecryptBegin(DRMChecker drm)
    {
    }

    @Override
    public void onDecryptDone(DRMChecker drm)
    {
    }

    @Override
    public void onDecryptError(DRMChecker drm, String desc)
    {
    }
}

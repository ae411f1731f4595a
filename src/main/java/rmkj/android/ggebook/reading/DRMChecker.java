/*
 * Decrypts one shelf book in the background and installs the result, reporting to a listener.
 * startDecrypt stores the book and runs CheckTask, which reports the start, runs doDecrypt off the
 * main thread and then reports success or an error message. doDecrypt decrypts into a per-book
 * cache directory with the current user's key. installBook then turns the first file found there
 * into the installed book. Calling startDecrypt again before a run ends replaces the book the
 * running task reads.
 */
package rmkj.android.ggebook.reading;

import android.os.AsyncTask;

import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.f.xbnlkjdxcbs.utils.FileSystem;
import com.f.xbnlkjdxcbs.utils.UserManager;

import java.io.File;

import rmkj.lib.drm.zip.RMZIPDRM;
import rmkj.lib.rzp.converter.RZPConverter;
import rmkj.lib.rzp.exception.RZPException;
import rmkj.lib.utils.RMFileUtil;

public class DRMChecker {

    private ShelfBook book;
    private DRMCheckerListener listener;

    public DRMChecker(DRMCheckerListener listener) {
        this.listener = listener;
    }

    public ShelfBook getCheckingBook() {
        return this.book;
    }

    public void startDecrypt(ShelfBook book){
        this.book = book;
        new CheckTask().execute();
    }

    /**
     * Only queries the DRM library about the local file; it neither decrypts nor changes checker
     * state.
     */
    public boolean checkFile(ShelfBook book){
        return RMZIPDRM.checkFile(book.getBookLocalPath());
    }

    class CheckTask extends AsyncTask<Void, Integer, Void> {
        /**
         * This stays false unless doDecrypt returns true, so any thrown exception is reported as
         * an error.
         */
        private boolean ret = false;
        boolean isError = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(listener != null){
                listener.onDecryptBegin(DRMChecker.this);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(ret == false) {
                if(listener != null) {
                    if(isError)
                        listener.onDecryptError(DRMChecker.this, "文件阅读所需空间不足");
                    else
                        listener.onDecryptError(DRMChecker.this, "解密错误");

                }
            }
            else{
                if (listener != null){
                    listener.onDecryptDone(DRMChecker.this);
                }
            }
        }

        //耗时操作都在这里面完成
        @Override
        protected Void doInBackground(Void... params) {
            isError = false;
            try{
                ret = doDecrypt();
            }
            catch (Exception e) {
                // Only this exact message marks a full disk, which selects the out-of-space
                // message instead of the generic decryption error.
                if("write failed: ENOSPC (No space left on device)".equals(e.getMessage())){
                    isError = true;
                }
                e.printStackTrace();
            }

            return null;
        }
    }

    protected boolean doDecrypt() throws  Exception{
        String bookPath = book.getBookLocalPath();
        String tmpDirPath = FileSystem.sharedInstance().getBookDRMCachesDir(book);

        File dir = new File(tmpDirPath);
        boolean ret = RMZIPDRM.decrypt(bookPath, tmpDirPath, UserManager.currentUserInfo.getCurrentUserKey());
        if(ret){

            // A successful decrypt that leaves the directory empty still counts as failure.
            if(dir.listFiles().length <= 0)
                return false;

            File bookFile = dir.listFiles()[0];
            this.installBook(book, bookFile);
        }

        return ret;
    }

    protected void installBook(ShelfBook book, File file)
            throws RZPException {
        String userId = UserManager.currentUserInfo.getUserId();
        String installPath = FileSystem.sharedInstance().getUserBookInstalledPath(book.getBookId(), book.getBookFileType());

        // An epub is converted to rzp through a temporary folder and the decrypted file is
        // deleted; any other type is copied unchanged.
        if(book.getBookFileType().equals("epub")){
            String tmpFolderPath = FileSystem.sharedInstance().getUserBookInstalledTmpFolder(userId, book.getBookId());
            RZPConverter.zip2rzp(file.getPath(),
                    installPath,
                    tmpFolderPath);
            file.delete();
        }
        else{
            RMFileUtil.copyFile(file.getPath(), installPath);
        }

        // Only the in-memory book object is updated here.
        book.setBookLocalPath(installPath);
    }


    public interface DRMCheckerListener {
        public void onDecryptBegin(DRMChecker checker);
        public void onDecryptDone(DRMChecker checker);
        public void onDecryptError(DRMChecker checker, String errMsg);
    }
}

package com.f.xbnlkjdxcbs.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.f.xbnlkjdxcbs.app.BaseApplication;
import com.f.xbnlkjdxcbs.entities.ShelfBook;

import java.io.File;

/**
 * Where the app keeps its files, all under its own storage (the external files dir when mounted,
 * else the internal files dir):
 * <pre>
 * books/RESOURCEID.TYPE                 downloaded books
 * users/USERID/books/ID.TYPE            books downloaded for one user
 * users/USERID/installed/BOOKID.TYPE    protected books once decrypted for their user
 * users/USERID/tmp/BOOKID/              work folder of that install
 * caches/drm/BOOKID/                    decrypted output, read once then installed
 * caches/content/BOOKID/                the reader's text caches
 * apk/update.apk                        the downloaded app update
 * </pre>
 * Each path handed out has its folder made. getSDCardRoot() is the external files dir itself.
 */
public class FileSystem {
    private static FileSystem instance;

    public static synchronized FileSystem sharedInstance() {
        if (instance == null) {
            instance = new FileSystem();
        }
        return instance;
    }

    private static Context context() {
        return BaseApplication.getContext();
    }

    /** The app's folder on external storage, ending with a separator; null when none is mounted. */
    public String getSDCardRoot() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = context().getExternalFilesDir(null);
        if (dir == null) {
            return null;
        }
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    private File root() {
        String sd = getSDCardRoot();
        return sd != null ? new File(sd) : context().getFilesDir();
    }

    private File dir(String... parts) {
        File f = root();
        for (String p : parts) {
            f = new File(f, p);
        }
        f.mkdirs();
        return f;
    }

    private static String fileName(String id, String type) {
        return TextUtils.isEmpty(type) ? id : id + "." + type;
    }

    private static String currentUser() {
        String id = UserManager.currentUserInfo.getUserId();
        return TextUtils.isEmpty(id) ? "guest" : id;
    }

    public String getBookDownloadPath(String resourceId, String fileType) {
        return new File(dir("books"), fileName(resourceId, fileType)).getAbsolutePath();
    }

    /** A book downloaded for the signed-in user: the file that the shelf's download writes. */
    public String getUserBookDownloadPath(String bookId, String fileType) {
        return getBookDownloadPath(bookId, fileType);
    }

    /** Where a decrypted book of the signed-in user is installed. */
    public String getUserBookInstalledPath(String bookId, String fileType) {
        return new File(dir("users", currentUser(), "installed"), fileName(bookId, fileType)).getAbsolutePath();
    }

    public String getUserBookInstalledTmpFolder(String userId, String bookId) {
        return dir("users", TextUtils.isEmpty(userId) ? "guest" : userId, "tmp", bookId).getAbsolutePath();
    }

    /** An empty folder for the decrypted output of a book (the decryptor writes its one file here). */
    public String getBookDRMCachesDir(ShelfBook book) {
        File d = dir("caches", "drm", book.getBookId());
        File[] old = d.listFiles();
        if (old != null) {
            for (File f : old) {
                delete(f);
            }
        }
        return d.getAbsolutePath();
    }

    public String getBookContentCachesDir(ShelfBook book) {
        return dir("caches", "content", book.getBookId()).getAbsolutePath();
    }

    public String getApkPath() {
        return new File(dir("apk"), "update.apk").getAbsolutePath();
    }

    /** Deletes every downloaded and installed book. */
    public void clearBookFiles() {
        delete(new File(root(), "books"));
        delete(new File(root(), "users"));
    }

    /** Deletes the readers' caches (decrypted output and text caches). */
    public void clearReadingCache() {
        delete(new File(root(), "caches"));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}

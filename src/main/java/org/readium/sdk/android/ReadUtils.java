/*
 * Opens local books in reader screens. EPUB files are parsed by EPub3 into a Container, which is
 * stored in ContainerHolder under its native pointer and then handed to YZWebReadingActivity by
 * that pointer. PDF paths go straight to MuPDFActivity as a view intent. The two methods share no
 * state and can be called in any order.
 */
package org.readium.sdk.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.artifex.mupdfdemo.MuPDFActivity;

import org.readium.sdk.android.launcher.Constants;
import org.readium.sdk.android.launcher.ContainerHolder;
import org.readium.sdk.android.launcher.reading.activity.YZWebReadingActivity;
import org.readium.sdk.android.launcher.util.MyLog;
import org.readium.sdk.android.util.ToastUtils;

/**
 * 阅读工具类
 */
public class ReadUtils {

    /**
     * Only static helpers live here, so instances are never created.
     */
    private ReadUtils() {
    }

    /**
     * 打开本地解析过的Epub电子书
     *
     * @param context       上下文
     * @param localBookPath 本地电子书的位置
     * @param userId        用户id
     * @param bookId        书籍id
     */
    public static void openEpubBook(Context context, String localBookPath, String userId, String bookId) {
        MyLog.e("niao", "mBookPath=" + localBookPath);
        // A null result counts as a book that could not be parsed, and it leads to the toast
        // branch below.
        Container mContainer = EPub3.openBook(localBookPath);//解析book
        MyLog.e("niao", "mContainer=" + mContainer);
        //检查书籍解析情况
        if (mContainer != null) {
            //将解析的书籍保存一份待用
            ContainerHolder.getInstance().put(mContainer.getNativePtr(), mContainer);
            Intent intent = new Intent(context, YZWebReadingActivity.class);
            // NEW_TASK lets the caller pass a non-Activity context, such as the application
            // context, without startActivity failing.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only the native pointer travels in the intent, and the reader must look the
            // Container up in ContainerHolder with it. That is why the put above has to happen
            // before the activity starts.
            intent.putExtra(Constants.CONTAINER_ID, mContainer.getNativePtr());
            intent.putExtra("userId", userId);
            intent.putExtra("bookId", bookId);
            context.startActivity(intent);
        } else {
            // On a parse failure no activity is started and nothing is put into ContainerHolder.
            ToastUtils.toastShort(context, "抱歉,无法解析的书籍!");
        }
    }

    /**
     * 打开PDF书籍
     *
     * @param context 上下文
     * @param path    书籍地址
     * @param psd     密码
     */
    public static void openPdfBook(Context context, String path, String psd) {
        Uri uri = Uri.parse(path);
        Intent intent = new Intent(context, MuPDFActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // The password travels as the "pwd" extra, and the path becomes the intent data below.
        intent.putExtra("pwd", psd);
        intent.setFlags(0x00020000);
        intent.setData(uri);
        context.startActivity(intent);

    }
}

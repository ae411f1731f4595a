/*
 * Backs a grid of books in which each cell shows a book's name and cover. A tap either opens the
 * book or downloads it, and a long press clears that book's reading records for the "user" name.
 * BookPrefUtils, keyed by book id, holds the local path of a finished download. A tap with a
 * stored path opens the EPUB at once; otherwise the file is fetched with OkGo into a per-book
 * folder and its path is stored on success, so only the next tap opens it. One progress dialog
 * field is shared by the download callbacks and replaced on each new download.
 */
package org.readium.sdk.android.launcher.reading.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.List;

import org.readium.sdk.android.NetworkUtil;
import org.readium.sdk.android.ReadUtils;
import org.readium.sdk.android.launcher.Constants;
import org.readium.sdk.android.launcher.R;
import org.readium.sdk.android.launcher.read.db.ReadingManager;
import org.readium.sdk.android.launcher.reading.bean.BookListBeanData;
import org.readium.sdk.android.launcher.reading.view.YzProgressDialog;
import org.readium.sdk.android.launcher.util.BookPrefUtils;
import org.readium.sdk.android.launcher.util.MyLog;
import org.readium.sdk.android.util.ToastUtils;

public class YzBookListGridAdapter extends BaseAdapter {

    private Context context;
    private List<BookListBeanData.DataBean> booklist;
    private LayoutInflater mInflater;

    /**
     * Dialog of the most recent download. showProgressDialog overwrites it, so with two downloads
     * running, both progress updates and dismissal act on the newer dialog.
     */
    private YzProgressDialog mProgress;

    /**
     * The list is kept by reference, not copied, so changes to it appear after
     * notifyDataSetChanged.
     */
    public YzBookListGridAdapter( Context context, List<BookListBeanData.DataBean> booklist ) {
        this.booklist = booklist;
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public int getCount() {
        return booklist.size();
    }

    public Object getItem( int position ) {
        return booklist.get(position);
    }

    public long getItemId( int position ) {
        return position;
    }

    public View getView( int position, View convertView, ViewGroup parent ) {
        ViewHolder viewHolder;
        // A new view is inflated, and its holder stored in the tag, only when no old view is
        // offered; otherwise the stored holder is reused and rebound.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bookshelfitem_yz, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.bookcover = (ImageView) convertView.findViewById(R.id.bookcover);
            viewHolder.bookname = (TextView) convertView.findViewById(R.id.textview_bookname);
            viewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.bookshelfitembg);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BookListBeanData.DataBean data = booklist.get(position);
        viewHolder.update(data);
        return convertView;
    }

    public class ViewHolder {
        public ImageView bookcover;
        public TextView bookname;
        public RelativeLayout rl;

        /**
         * Runs on every bind, so the listeners are replaced each time and a recycled cell always
         * acts on the book it now shows.
         */
        public void update( final BookListBeanData.DataBean book ) {
            bookname.setText(book.getBookName());
            Glide.with(context).load(book.getCoverUrl()).into(bookcover);

            rl.setOnClickListener(new OnBookClick(book, ViewHolder.this));
            rl.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick( View v ) {
                    // Hands the fixed "user" name and this book's id to ReadingManager to clear
                    // its reading records. The stored path in BookPrefUtils is not touched here,
                    // so the book still opens without a new download.
                    new ReadingManager(context, "user", book.getBookId()).deleteBookAllDbInfo("user", book.getBookId());
                    ToastUtils.toastShort(context, "阅读记录清除");
                    return true;
                }
            });
        }
    }

    private class OnBookClick implements View.OnClickListener {
        private BookListBeanData.DataBean book;
        private ViewHolder viewHolder;

        public OnBookClick( BookListBeanData.DataBean book, ViewHolder viewHolder ) {
            this.book = book;
            this.viewHolder = viewHolder;
        }

        @Override
        public void onClick( View v ) {
            // An empty string means no finished download is recorded for this book id.
            String str = BookPrefUtils.getString(context, book.getBookId(), "");
            if (!TextUtils.isEmpty(str)) {
                ReadUtils.openEpubBook(context, str, "user", book.getBookId());
            } else {
                // The network is checked only before a download, so a book already on disk opens
                // offline.
                if (!NetworkUtil.isNetWorkAvalible(context)) {
                    ToastUtils.toastShort(context, "网络不可用");
                    return;
                }
                // Each book gets its own folder named by its id, created on the first download.
                String path = Constants.FILE_BOOK_PATH + book.getBookId();
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }

                final String destFileDir = path + "/";
                // The saved file takes the last path segment of the URL as its name.
                final String fileName = getFileName(book.getBookUrl());
                OkGo.get(book.getBookUrl()).execute(new FileCallback(destFileDir, fileName) {
                    @Override
                    public void onStart( Request<File, ? extends Request> request ) {
                        String title = book.getBookName();

                        showProgressDialog(title);
                        MyLog.e("reader", "路径--" + destFileDir + fileName + "title = " + title);
                        super.onStart(request);
                    }

                    @Override
                    public void downloadProgress( Progress progress ) {
                        super.downloadProgress(progress);
                        // When the total size is zero or unknown, the bar is left unchanged, which
                        // avoids a division by zero. For example, 512 of 2048 bytes gives 51200 /
                        // 2048 = 25.
                        if (progress.totalSize > 0) {
                            int p = (int) (progress.currentSize * 100 / progress.totalSize);
                            mProgress.setProgress(p);
                        }
                    }

                    @Override
                    public void onSuccess( Response<File> response ) {
                        // Only a successful download records the path, so after a failure the next
                        // tap starts the download again; the book is not opened here.
                        String path = destFileDir + fileName;
                        BookPrefUtils.setString(context, book.getBookId(), path);
                        ToastUtils.toastShort(context, book.getBookName() + "下载成功!");
                        dismissDialog();
                    }

                    @Override
                    public void onError( Response<File> response ) {
                        ToastUtils.toastShort(context, "抱歉,下载失败");
                        dismissDialog();
                    }
                });
            }

        }
    }

    /**
     * A new dialog is built for each download and shown before its title is set.
     */
    private void showProgressDialog( String bookName ) {
        mProgress = new YzProgressDialog(context);
        mProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss( DialogInterface dialog ) {

            }
        });
        mProgress.show();
        mProgress.setTitle("正在下载" + bookName);
    }

    /**
     * Does nothing when no dialog has been created or it is already closed.
     */
    private void dismissDialog() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    /**
     * Takes the text after the last slash: a URL ending in /books/a.epub gives a.epub. A string
     * with no slash is returned whole, because lastIndexOf gives -1 and -1 + 1 is 0.
     */
    private String getFileName( String url ) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

}

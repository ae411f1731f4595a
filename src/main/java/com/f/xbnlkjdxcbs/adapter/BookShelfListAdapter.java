/*
 * Binds shelf books to list rows, showing each book's cover, author, brief, trial or borrow tags
 * and a download progress circle, and turns taps into reading, downloading, stopping or resuming,
 * and long presses into delete sheets. getView fills a ViewHolder through update(). When the book
 * has a download handler, getView points that handler's callback at the holder through a
 * WeakReference, so download events call refresh() on whichever row still shows the book. Deleting
 * a book removes it from the booklist passed in, then notifies both this adapter and the
 * fragment's current adapter.
 */
package com.f.xbnlkjdxcbs.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.download.DownloadManager;
import com.f.xbnlkjdxcbs.download.DownloadService;
import com.f.xbnlkjdxcbs.entities.DownloadInfo;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.f.xbnlkjdxcbs.fragment.BookdetailFragment;
import com.f.xbnlkjdxcbs.fragment.tab.BookShelfFragment;
import com.f.xbnlkjdxcbs.utils.BitmapHelp;
import com.f.xbnlkjdxcbs.utils.FileSystem;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.wig.ActionSheet;
import com.f.xbnlkjdxcbs.wig.CircleProgress;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import rmkj.android.ggebook.reading.activity.ReadingHelper;

public class BookShelfListAdapter extends BaseAdapter {
	private Context context;
	private List<ShelfBook> booklist;
	private LayoutInflater mInflater;
	private BookShelfFragment bookshelff;
	private ReadingHelper readingHelper=null;
	private DownloadManager downloadManager;
	private BitmapUtils bitmapUtils;

	/**
	 * The listener argument must be the BookShelfFragment itself, because it is cast to that type
	 * and supplies the ReadingHelper and the delete and index callbacks. The BitmapUtils from
	 * BitmapHelp is set to show the empty-cover drawable while loading and on failure, and to
	 * decode as RGB_565.
	 */
	public BookShelfListAdapter(Context context, List<ShelfBook> booklist, View.OnLongClickListener longh) {
		this.context = context;
		this.booklist = booklist;
		this.bookshelff = (BookShelfFragment) longh;
		readingHelper = this.bookshelff.readingHelper;
		mInflater = LayoutInflater.from(context);
		downloadManager = DownloadService.getDownloadManager(context);
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.general__book_cover_view__empty_cover);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.general__book_cover_view__empty_cover);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	@Override
	public int getCount() {
		return booklist.size();
	}

	@Override
	public Object getItem(int position) {
		return booklist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when a book is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Views are looked up only when a row is first inflated; the holder is cached in the row's
		// tag so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bookshelfitemlist, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.bookshelflistitembg);
			viewHolder.bookcover = (ImageView) convertView.findViewById(R.id.bookcoverl);
			viewHolder.tag = (ImageView) convertView.findViewById(R.id.read_tagl);
			viewHolder.pw = (CircleProgress) convertView.findViewById(R.id.progresspercentl);
			viewHolder.pw.setType(1);
			viewHolder.bookname = (TextView) convertView.findViewById(R.id.textview_booknamel);
			viewHolder.bookAuthor = (TextView) convertView.findViewById(R.id.textview_author);
			viewHolder.bookAbstract = (TextView) convertView.findViewById(R.id.textview_absractl);
			viewHolder.bookTag = (TextView) convertView.findViewById(R.id.book_tag);
			viewHolder.readprogress = (TextView) convertView.findViewById(R.id.textview_readprogressl);
			// The read-progress text is hidden here, though update() still fills it on every bind.
			viewHolder.readprogress.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ShelfBook book = booklist.get(position);
		viewHolder.update(book);
		// The handler is null either when the book has no DownloadInfo or when that info has no
		// running handler; in both cases the row gets no live updates.
		HttpHandler<File> handler = book.getDownloadinfo() == null ? null : book.getDownloadinfo().getHandler();
		if (handler != null) {
			RequestCallBack<File> callBack = handler.getRequestCallBack();
			if (callBack instanceof DownloadManager.ManagerCallBack) {
				DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
				// A callback installed by the grid adapter or the detail fragment, or none at all,
				// is replaced with a list callback so events redraw list rows; any other base
				// callback is kept.
				if (managerCallBack.getBaseCallBack() == null || managerCallBack.getBaseCallBack() instanceof BookShelfGridAdapter.DownloadRequestCallBackGird || managerCallBack.getBaseCallBack() instanceof BookdetailFragment.DownloadRequestCallBack) {
					managerCallBack.setBaseCallBack(new DownloadRequestCallBackList());
				}
			}
			// The user tag is set again on each bind because rows are recycled; it must point at
			// the holder now showing this book. The weak reference lets a discarded holder be
			// collected.
			callBack.setUserTag(new WeakReference<ViewHolder>(viewHolder));
		}
		return convertView;
	}

	/**
	 * Holds one row's views plus the last bound book, so refresh() can redraw the progress circle
	 * without a full rebind.
	 */
	public class ViewHolder {
		private ShelfBook book;
		public RelativeLayout rl;
		public ImageView bookcover;
		public ImageView tag;
		public CircleProgress pw;
		public TextView bookname;
		public TextView bookAuthor;
		public TextView bookAbstract;
		public TextView bookTag;
		public TextView readprogress;

		public void update(ShelfBook book) {
			this.book = book;
			bookname.setText(book.getBookName());
			// Only an exact empty string gets the placeholder; a null author goes straight to
			// setText.
			if("".equals(book.getBookAuthor())){
				bookAuthor.setText("（暂无）");
			}else{
				bookAuthor.setText(book.getBookAuthor());
			}
			// Zero progress is shown with a fixed two decimals; other values use the number's
			// default string form.
			if(book.getReadingProgress()==0){
				readprogress.setText("已读：0.00%");
			}else{
				readprogress.setText("已读：" + book.getReadingProgress() + "%");
			}
			
			// Writes an empty brief back to the book so Html.fromHtml never receives null.
			if(TextUtils.isEmpty(book.getBookBrief()))
				book.setBookBrief("");
			
			Spanned text = null;
			// API 24 and later need the flag overload; older versions only have the
			// single-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				text = Html.fromHtml(book.getBookBrief(), Html.FROM_HTML_MODE_LEGACY);
			} else {
				text = Html.fromHtml(book.getBookBrief());
			}
			
			// Concatenating with a String turns the Spanned into plain text, so any HTML styling
			// is dropped; only the parsed text and the two leading spaces remain.
			bookAbstract.setText("  " + text);
			


			// 无封面或本地封面文件不存在时按文件类型显示默认封面
			if (TextUtils.isEmpty(book.getBookCoverPath())) {
				if (book.getBookFileType().equalsIgnoreCase("epub")) {
					bookcover.setImageResource(R.drawable.general__shared__cover_epub);
				} else if (book.getBookFileType().equalsIgnoreCase("txt")) {
					bookcover.setImageResource(R.drawable.general__shared__cover_txt);
				} else if (book.getBookFileType().equalsIgnoreCase("pdf")) {
					bookcover.setImageResource(R.drawable.general__shared__cover_pdf);
				}
			} else if (book.isLocal() && !(new File(book.getBookCoverPath()).exists())) {
				if (book.getBookFileType().equalsIgnoreCase("epub")) {
					bookcover.setImageResource(R.drawable.general__shared__cover_epub);
				} else if (book.getBookFileType().equalsIgnoreCase("txt")) {
					bookcover.setImageResource(R.drawable.general__shared__cover_txt);
				} else if (book.getBookFileType().equalsIgnoreCase("pdf")) {
					bookcover.setImageResource(R.drawable.general__shared__cover_pdf);
				}
			} else {
				
				// The cover path is passed through Util.getImgUrl before loading; a failed load
				// shows book_no_img.
				Glide.with(context).load(Util.getImgUrl(book.getBookCoverPath())).
				error(R.mipmap.book_no_img).
				crossFade().
				into(bookcover);
			}
			
			// The tag is hidden before the checks so a recycled row does not keep the previous
			// book's tag.
			bookTag.setVisibility(View.GONE);
			// 类型: 1:试读 5:借阅
			if (!TextUtils.isEmpty(book.getType())) {
				// getType must be numeric text. For example, "5" shows the borrow tag, and any
				// value other than 1 or 5 leaves the tag hidden.
				int type = Integer.valueOf(book.getType());
				if (type == 1) { // 试读
					bookTag.setVisibility(View.VISIBLE);
					bookTag.setText("试读");
					bookTag.setBackgroundResource(R.drawable.btn_tag_book_try);
				} else if (type == 5) {
					bookTag.setVisibility(View.VISIBLE);
					bookTag.setText("借阅");
					bookTag.setBackgroundResource(R.drawable.btn_tag_book_borrow);
				}
			}
			
			// Resource 0 clears the corner image left by a recycled row before the book type picks
			// a new one.
			tag.setImageResource(0);
			// 类型: 1:试读 4:珍藏 5:借阅
			if (!TextUtils.isEmpty(book.getBookType())) {
				int type = Integer.valueOf(book.getBookType());
				switch (type) {
				case 1: // 试读
					tag.setImageResource(R.drawable.trytag);
					break;
				case 4: // 珍藏
					tag.setImageResource(R.drawable.zctag);
					break;
				case 5: // 借阅
					tag.setImageResource(R.drawable.borrowtag);
					break;
				default:
					break;
				}
			}

			// New listeners are made on every bind so they capture the book now in this row rather
			// than a recycled one.
			rl.setOnLongClickListener(new OnBookLongClick(book));
			rl.setOnClickListener(new OnBookClick(book, this));
			// refresh() runs last, after book is set, because it reads that book's download state.
			refresh();

		}

		/**
		 * With no DownloadInfo, the circle is hidden if the local file exists and otherwise shown
		 * at 0. With DownloadInfo, the percent is progress*100/fileLength, computed in long before
		 * the int cast. For example, 512000 of 2048000 bytes gives 25. A length of 0 or less shows
		 * 0, which avoids dividing by zero.
		 */
		public void refresh() {
			DownloadInfo downloadinfo = book.getDownloadinfo();
			if (downloadinfo == null) {
				// 已经存在
				if (new File(book.getBookLocalPath()).exists()) {
					pw.setVisibility(View.GONE);
				} else {
					pw.setVisibility(View.VISIBLE);
					pw.setmSubCurProgress(0);
				}
			} else {
				if (downloadinfo.getFileLength() > 0) {
					int cur = (int) (downloadinfo.getProgress() * 100 / downloadinfo.getFileLength());
					pw.setmSubCurProgress(cur);
				} else {
					pw.setmSubCurProgress(0);
				}

				HttpHandler.State state = downloadinfo.getState();
				// Only SUCCESS hides the circle; every other state, including cancelled and
				// failed, keeps it visible.
				switch (state) {
				case SUCCESS:
					pw.setVisibility(View.GONE);
					break;
				case WAITING:
				case STARTED:
				case LOADING:
				case CANCELLED:
				case FAILURE:
				default:
					pw.setVisibility(View.VISIBLE);
					break;

				}
			}
		}

	}

	private class OnBookClick implements View.OnClickListener {
		private ShelfBook book;
		private ViewHolder viewHolder;
		public OnBookClick(ShelfBook book, ViewHolder viewHolder) {
			this.book = book;
			this.viewHolder = viewHolder;
		}

		@Override
		public void onClick(View v) {
			DownloadInfo downloadinfo = book.getDownloadinfo();
			LogUtil.w("onClick: ==" +book.getDownloadPath());
			// With no download record, the book is read if its file is on disk; otherwise a new
			// download starts after the network checks.
			if (downloadinfo == null) {
				// 已经存在
				if (new File(book.getBookLocalPath()).exists()) {
					// checkIndex runs before startReading for the same book.
					bookshelff.checkIndex(book);
					readingHelper.startReading(book);
				} else {
					// 判断网络
					if(!Util.isNetworkAvailable(context)){
						Util.showToast(context, "网络不可用");
						return;
					}
					String local="";
					// Type "2" fills the book's local path and checks the download path; other
					// types fill and check the free-load path. Only the string in local decides
					// whether the download may go on.
					if ("2".equals(book.getType())){
						book.setBookLocalPath(FileSystem.sharedInstance().getBookDownloadPath(book.getResourceId(), book.getBookFileType()));
						local=book.getDownloadPath();
					}else {
						book.setFreeLoadPath(FileSystem.sharedInstance().getBookDownloadPath(book.getResourceId(), book.getFreeBookFileType()));
						local=book.getFreeLoadPath();
					}

					// 下载不存在，且地址为null,则返回
					if(TextUtils.isEmpty(local) || local.contains("null")){
						Util.showToast(context, "暂时不能下载");
						return;
					}
					
					// On a non-WiFi network, the download starts only after the user confirms;
					// cancelling does nothing.
					if (!Util.isWiFiConnected(context)) {
						new AlertDialog.Builder(context).setTitle("提示").setMessage("当前非wifi网络，有可能产生流量费用，是否继续？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											// 开始下载
											DownloadRequestCallBackList callBack = new DownloadRequestCallBackList();
											callBack.setUserTag(new WeakReference<ViewHolder>(viewHolder));
											downloadManager.addNewDownload(book.getDownloadPath(), book, book.getBookLocalPath(), true, false, callBack);
										} catch (DbException e) {
											e.printStackTrace();
										}
									}
								}).setNegativeButton("取消", null).create().show();
					} else {
						try {
							// 开始下载
							DownloadRequestCallBackList callBack = new DownloadRequestCallBackList();
							callBack.setUserTag(new WeakReference<ViewHolder>(viewHolder));
							downloadManager.addNewDownload(book.getDownloadPath(), book, book.getBookLocalPath(), true, false, callBack);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}

				}
			} else {

				HttpHandler.State state = downloadinfo.getState();
				// Running downloads are stopped, finished ones open for reading, and cancelled or
				// failed ones are resumed through the same network and WiFi checks.
				switch (state) {
				case WAITING:
				case STARTED:
				case LOADING:
					try {
						// 停止下载任务
						downloadManager.stopDownload(downloadinfo);
					} catch (DbException e) {
						LogUtils.e(e.getMessage(), e);
					}
					break;
				case SUCCESS:
					// 启动阅读
					bookshelff.checkIndex(book);
					readingHelper.startReading(book);
					break; // 已经完成下载
				case CANCELLED:
				case FAILURE:
					// 判断网络
					if(!Util.isNetworkAvailable(context)){
						Util.showToast(context, "网络不可用");
						return;
					}
					if (!Util.isWiFiConnected(context)) {
						new AlertDialog.Builder(context).setTitle("提示").setMessage("当前非wifi网络，有可能产生流量费用，是否继续？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											// 继续上次的下载
											DownloadRequestCallBackList callBack = new DownloadRequestCallBackList();
											callBack.setUserTag(new WeakReference<ViewHolder>(viewHolder));
											// Resuming reuses the existing DownloadInfo record
											// instead of creating a new download.
											downloadManager.resumeDownload(downloadinfo, callBack);
										} catch (DbException e) {
											LogUtils.e(e.getMessage(), e);
										}
									}
								}).setNegativeButton("取消", null).create().show();
					} else {
						try {
							// 继续上次的下载
							DownloadRequestCallBackList callBack = new DownloadRequestCallBackList();
							callBack.setUserTag(new WeakReference<ViewHolder>(viewHolder));
							downloadManager.resumeDownload(downloadinfo, callBack);
						} catch (DbException e) {
							LogUtils.e(e.getMessage(), e);
						}
					}
					break; // 中途停止下载，或者是下载失败
				default:
					break;

				}

			}
		}

	}

	/**
	 * Every download event only redraws the row; refresh() reads state from the book's
	 * DownloadInfo, not from the event arguments.
	 */
	public class DownloadRequestCallBackList extends RequestCallBack<File> {

		private void refreshListItem() {
			// userTag is null until setUserTag is called on this callback.
			if (userTag == null){
				return;
			}
			// The cast relies on every setUserTag call in this adapter storing a WeakReference to
			// a ViewHolder.
			WeakReference<ViewHolder> tag = (WeakReference<ViewHolder>) userTag;
			ViewHolder holder = tag.get();
			// If the holder has been collected, the event is dropped.
			if (holder != null) {
				holder.refresh();
			}
		}

		@Override
		public void onStart() {
			refreshListItem();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshListItem();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshListItem();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			refreshListItem();
		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}
	}

	private class OnBookLongClick implements View.OnLongClickListener {

		private ShelfBook book;

		public OnBookLongClick(ShelfBook book) {
			this.book = book;
		}

		@Override
		public boolean onLongClick(View v) {
			// Local books offer a choice of deleting the file or keeping it; network books offer
			// only a full delete.
			if (book.isLocal()) {
				showDialogLocalbook(book);
			} else {
				showDialogNetbook(book);
			}

			// Returning true consumes the long press, so no click is fired after it.
			return true;
		}

	}

	

	/**
	 * 显示删除 本地书籍的对话框
	 */
	private void showDialogLocalbook(final ShelfBook book) {
		// 正常弹窗
		context.setTheme(R.style.ActionSheetStyleIOS7);
		// The theme is set on the context before the ActionSheet is built so the sheet picks up
		// that style.
		ActionSheet.createBuilder(context, bookshelff.getChildFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles("删除书架及本地文件", "仅从书架删除")
				.setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
					}

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						// Index 0 also deletes the local file; the other button removes the book
						// from the shelf only.
						if (index == 0) {
							File file = new File(book.getBookLocalPath());
							if (file.exists()) {
								file.delete();
							}
							bookshelff.deleteShelfBook(book);
							booklist.remove(book);
							notifyDataSetChanged();
							// The fragment's current adapter is notified as well, so whichever
							// view it shows drops the book too.
							bookshelff.getCurrentAdapter().notifyDataSetChanged();
						} else {
							bookshelff.deleteShelfBook(book);
							booklist.remove(book);
							notifyDataSetChanged();
							bookshelff.getCurrentAdapter().notifyDataSetChanged();
						}
					}
				}).show();

	}

	/**
	 * 显示删除网络书籍的对话框
	 */
	private void showDialogNetbook(final ShelfBook book) {
		// 正常弹窗
		context.setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(context, bookshelff.getChildFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles("删除")
				.setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
					}

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						// The sheet has a single option, so any button index deletes. The download
						// task is removed first, and a DbException there is ignored so the file
						// and shelf entry are still removed.
						try {
							DownloadInfo downloadinfo = book.getDownloadinfo();
							if (downloadinfo != null)
								downloadManager.removeDownload(downloadinfo);// 删除下载任务
						} catch (DbException e) {
						}
						File file = new File(book.getBookLocalPath());
						if (file.exists()) {
							file.delete();
						}
						bookshelff.deleteShelfBook(book);
						booklist.remove(book);
						notifyDataSetChanged();
						bookshelff.getCurrentAdapter().notifyDataSetChanged();
					}
				}).show();
	}



	public interface OnUDragSuccessListener {
		void delete();
	}

}

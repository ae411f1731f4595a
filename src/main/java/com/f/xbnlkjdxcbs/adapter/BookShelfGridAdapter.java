/*
 * Binds each shelf book to a grid cell showing its cover, name, type tag and a circular download
 * indicator, and routes taps to the reader or to `DownloadManager`. `getView` fills a `ViewHolder`
 * through `update`, which sets the cell's listeners and then calls `refresh` to draw the download
 * state. Each download carries a `DownloadRequestCallBackGird` holding a weak reference to the
 * cell's holder, and every download event redraws that cell. Long clicks and drag-to-delete go
 * through the delegate, which the constructor requires to be a `BookShelfFragment`. A completed
 * download is reported to the server once, when the success callback sets `clickFlage` around its
 * redraw.
 */
package com.f.xbnlkjdxcbs.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.download.DownloadManager;
import com.f.xbnlkjdxcbs.download.DownloadService;
import com.f.xbnlkjdxcbs.entities.DownloadInfo;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.f.xbnlkjdxcbs.fragment.BookdetailFragment;
import com.f.xbnlkjdxcbs.fragment.tab.BookShelfFragment;
import com.f.xbnlkjdxcbs.utils.FileSystem;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.wig.ActionSheet;
import com.f.xbnlkjdxcbs.wig.CircleProgress;
import com.f.xbnlkjdxcbs.wig.MyRelativeLayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import rmkj.android.ggebook.reading.activity.ReadingHelper;

public class BookShelfGridAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * Set to true only while `onSuccess` redraws a cell, so `refresh` calls `updateBookDownload`
	 * for a just-finished download and not on every later rebind. It is cleared right after that
	 * redraw, and again when the server report succeeds.
	 */
	private boolean clickFlage;
	private List<ShelfBook> booklist;
	private LayoutInflater mInflater;
	/**
	 * Each cell's long-click listener is this object, and the constructor casts it to
	 * `BookShelfFragment`, so any other listener type throws `ClassCastException` there.
	 */
	private View.OnLongClickListener delegate;
	private BookShelfFragment bookshelff;

	/**
	 * Borrowed from the fragment and used by every "open book" path in `OnBookClick`.
	 */
	private ReadingHelper readingHelper = null;

	public BookShelfGridAdapter(Context context, List<ShelfBook> booklist, View.OnLongClickListener delegate) {
		super();
		this.context  = context;
		this.booklist = booklist;
		this.delegate = delegate;
		// The same object is used both as the long-click delegate and as the fragment owning the
		// shelf list and the child fragment manager for the action sheets.
		bookshelff = (BookShelfFragment) delegate;

		readingHelper = bookshelff.readingHelper;

		mInflater = LayoutInflater.from(this.context);
		// Assigned after the inflater; it backs `stop`, removal, the click handling and the
		// stale-record cleanup in `ViewHolder.update`.
		downloadManager =  DownloadService.getDownloadManager(context);
	}

	
	private DownloadManager downloadManager;


	/**
	 * Halts every download the manager holds, not just those shown in this grid; a `DbException`
	 * is only printed.
	 */
	public void stop() {
		try {
			downloadManager.stopAllDownload();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Entry point for drag-to-delete: a local book offers deleting its file too, while a network
	 * book offers one delete that always removes the file and download record.
	 */
	public void removeItem(ShelfBook book) {
		if (book.isLocal()) {
			showDialogLocalbook(book);
		}
		else{
			showDialogNetbook(book);
		}
	}
	

	private void showDialogLocalbook(final ShelfBook b){
		// The theme is applied to the context before the builder runs so the action sheet inflates
		// with that style.
		context.setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(context, bookshelff
				.getChildFragmentManager()).setCancelButtonTitle("取消")
				.setOtherButtonTitles("删除书架及本地文件", "仅从书架删除")
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {
						// Index 0 is "delete from shelf and local file" and also deletes the file;
						// any other index only removes the shelf entry. A failed `File.delete` is
						// ignored.
						if (index == 0) {
							File ff = new File(b.getBookLocalPath());
							if (ff.exists()) {
								ff.delete();
							}
							bookshelff.deleteShelfBook(b);
							notifyDataSetChanged();
						} else {
							bookshelff.deleteShelfBook(b);
							notifyDataSetChanged();
						}
					}

					@Override
					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {

					}
				}).show();
	}

	private void showDialogNetbook(final ShelfBook book){
		context.setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(context, bookshelff
				.getChildFragmentManager()).setCancelButtonTitle("取消")
				.setOtherButtonTitles("删除")
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {
						// The download record is removed before the file so the manager stops
						// tracking it; a `DbException` is printed and the file and shelf deletion
						// still go ahead.
						DownloadInfo dd = book.getDownloadinfo();
						if (dd != null) {
							try {
								downloadManager.removeDownload(dd);
							} catch (DbException e) {
								e.printStackTrace();
							}

						}
						File ff = new File(book.getBookLocalPath());
						if (ff.exists()) {
							ff.delete();
						}

						bookshelff.deleteShelfBook(book);
						notifyDataSetChanged();
					}

					@Override
					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {

					}
				}).show();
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
		// Ids are positions, so they shift when books are removed and are not stable.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ShelfBook book = (ShelfBook) getItem(position);
		ViewHolder holder = null;
		// Views are recycled: a new cell is inflated and its holder stored as the tag only when no
		// `convertView` is passed in.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bookshelfitem, parent,
					false);
			holder = new ViewHolder();
			holder.rl = (MyRelativeLayout) convertView
					.findViewById(R.id.bookshelfitembg);
			holder.bookcover = (ImageView) convertView
					.findViewById(R.id.bookcover);
			holder.tag = (ImageView) convertView.findViewById(R.id.read_tag);

			holder.pw = (CircleProgress) convertView
					.findViewById(R.id.progresspercent);
			holder.pw.setType(1);
			holder.bookname = (TextView) convertView
					.findViewById(R.id.textview_bookname);
			holder.readp = (TextView) convertView
					.findViewById(R.id.readprogress);
			// Reading progress stays hidden even though `update` still sets its text.
			holder.readp.setVisibility(View.GONE);
			holder.bookTag = (TextView) convertView.findViewById(R.id.book_tag);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.update(book);
		/*
		 * 设置下载监听器，下载视图内容
		 */

		DownloadInfo dd = book.getDownloadinfo();
		// If the book's download has a handler whose manager callback has no base callback, or one
		// from the detail screen or list adapter, a grid callback is swapped in so progress
		// reaches this grid. The user tag is then pointed at the holder currently showing this
		// book, because recycled cells change which holder displays it.
		if (dd != null) {
			HttpHandler<File> handler = dd.getHandler();
			if (handler != null) {
				RequestCallBack<File> callBack_ = handler.getRequestCallBack();
				if (callBack_ instanceof DownloadManager.ManagerCallBack) {
					DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack_;
					if (managerCallBack.getBaseCallBack() == null
							|| managerCallBack.getBaseCallBack() instanceof BookdetailFragment.DownloadRequestCallBack
							|| managerCallBack.getBaseCallBack() instanceof BookShelfListAdapter.DownloadRequestCallBackList) {
						managerCallBack
								.setBaseCallBack(new DownloadRequestCallBackGird());
					}
				}
				callBack_.setUserTag(new WeakReference<ViewHolder>(holder));
			}
		}
		return convertView;
	}

	
	private class OnBookClick implements android.view.View.OnClickListener {

		private ShelfBook book;
		private ViewHolder viewHolder;

		public OnBookClick(ShelfBook book, ViewHolder viewHolder) {
			this.book = book;
			this.viewHolder = viewHolder;

		}

		@Override
		public void onClick(View v) {
			DownloadInfo dd = book.getDownloadinfo();
			// With no download record, an existing file opens the reader. Otherwise, after a
			// network check, a fresh download is started.
			if (dd == null) {
				File ff = new File(book.getBookLocalPath());

				if (ff.exists()) {
					bookshelff.checkIndex(book);
					LogUtil.w("onClick: -----打开阅读器");
					readingHelper.startReading(book);
				} else {
					if (!Util.isNetworkAvailable(context)) {
						Util.showToast(context, "网络不可用");
						return;
					} else {
						String url;
						// Type "2" stores the target in the book's local path and checks the
						// download path as the URL. Other types store it in the free-load path and
						// check that path.
						if ("2".equals(book.getType())) {
							book.setBookLocalPath(FileSystem.sharedInstance()
									.getBookDownloadPath(book.getResourceId(),
											book.getBookFileType()));
							url = book.getDownloadPath();
						} else {
							book.setFreeLoadPath(FileSystem.sharedInstance()
									.getBookDownloadPath(book.getResourceId(),
											book.getFreeBookFileType()));
							url = book.getFreeLoadPath();
						}

						// Also rejects a URL containing the text "null", as string concatenation
						// of a null field would produce.
						if (TextUtils.isEmpty(url) || url.contains("null")) {
							Util.showToast(context, "暂时不能下载");
							return;

						}

						// Off Wi-Fi, the download starts only from the dialog's positive button;
						// cancel dismisses without downloading.
						if (!Util.isWiFiConnected(context)) {
							new AlertDialog.Builder(context)
									.setTitle("提示")
									.setMessage("当前非wifi网络，有可能产生流量费用，是否继续？")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													try {
														// A new callback per download carries a weak
														// reference to this holder so progress redraws this
														// cell.
														DownloadRequestCallBackGird callBackGird = new DownloadRequestCallBackGird();
														callBackGird
																.setUserTag(new WeakReference<ViewHolder>(
																		viewHolder));
														downloadManager
																.addNewDownload(
																		book.getDownloadPath(),
																		book,
																		book.getBookLocalPath(),
																		true,
																		false,
																		callBackGird);
													} catch (DbException e) {
														e.printStackTrace();
													}
												}
											}).setNegativeButton("取消", null)
									.create().show();
						} else {
							try {
								DownloadRequestCallBackGird callBackGird = new DownloadRequestCallBackGird();
								callBackGird.setUserTag(new WeakReference<ViewHolder>(
										viewHolder));
								downloadManager.addNewDownload(
										book.getDownloadPath(), book,
										book.getBookLocalPath(), true, false,
										callBackGird);
								LogUtil.w("onClick: ====1===" + book.getDownloadPath());
								LogUtil.w("onClick: ====2===" + book.getBookLocalPath());
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}

				}

			} else {
				// With a download record, a tap toggles it. Waiting, started or loading downloads
				// are stopped; cancelled or failed ones are resumed after the same network and
				// Wi-Fi checks; a finished one opens the reader.
				HttpHandler.State state = dd.getState();
				switch (state) {
				case WAITING:
				case STARTED:
				case LOADING:
					try {
						downloadManager.stopDownload(dd);
					} catch (DbException e) {
						LogUtils.e(e.getMessage(), e);
					}
					break;
				case CANCELLED:
				case FAILURE:

					if (!Util.isNetworkAvailable(context)) {
						Util.showToast(context, "网络不可用");
						return;
					}

					if (!Util.isWiFiConnected(context)) {
						new AlertDialog.Builder(context)
								.setTitle("提示")
								.setMessage("当前非wifi网络，有可能产生流量费用，是否继续？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												try {

													// Resuming also gets a fresh grid callback so the
													// redraws target this cell.
													DownloadRequestCallBackGird callBackList = new DownloadRequestCallBackGird();
													callBackList
															.setUserTag(new WeakReference<ViewHolder>(
																	viewHolder));
													downloadManager
															.resumeDownload(dd,
																	callBackList);
												} catch (DbException e) {
													LogUtils.e(e.getMessage(),
															e);
												}
											}
										}).setNegativeButton("取消", null)
								.create().show();
					} else {
						try {
							DownloadRequestCallBackGird callBackList = new DownloadRequestCallBackGird();
							callBackList.setUserTag(new WeakReference<ViewHolder>(
									viewHolder));
							downloadManager.resumeDownload(dd, callBackList);
						} catch (DbException e) {
							LogUtils.e(e.getMessage(), e);
						}
					}

					break;
				case SUCCESS:

					// As in the no-record branch, `checkIndex` runs before the reader opens.
					bookshelff.checkIndex(book);

					readingHelper.startReading(book);

					break;

				default:
					break;
				}

			}

		}

	}

	/**
	 * Every download event just redraws the tagged cell. The weak reference lets a discarded cell
	 * be collected; once it is gone, the events do nothing.
	 */
	public class DownloadRequestCallBackGird extends RequestCallBack<File> {

		private void refreshListItem() {
			if (userTag == null) {
				return;
			}
			// The tag must be a `WeakReference<ViewHolder>`, as `getView` and `OnBookClick` set
			// it; anything else throws `ClassCastException` here.
			WeakReference<ViewHolder> tag = (WeakReference<ViewHolder>) userTag;
			ViewHolder holder = tag.get();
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
			// The flag brackets the redraw so the `SUCCESS` branch of `refresh` reports this
			// completion to the server.
			clickFlage = true;
			refreshListItem();
			clickFlage = false;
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

	public class ViewHolder {

		public TextView bookname, readp, bookTag;
		public CircleProgress pw; // 进度视图条
		public ImageView bookcover;
		public ImageView tag;
		public MyRelativeLayout rl;
		private ShelfBook book;

		/**
		 * Rebinds all cell content for the given book. Because views are recycled, each field is
		 * reset rather than assumed blank.
		 */
		public void update(ShelfBook book) {
			this.book = book;
			bookname.setText(book.getBookName());
			readp.setText("已读：" + book.getReadingProgress() + "%");

			// With no cover path, a placeholder is chosen by file type (epub, txt or pdf); other
			// types set no image.
			if (TextUtils.isEmpty(book.getBookCoverPath())) {
				if (book.getBookFileType().equalsIgnoreCase("epub")) {
					bookcover
							.setImageResource(R.drawable.general__shared__cover_epub);

				} else if (book.getBookFileType().equalsIgnoreCase("txt")) {
					bookcover
							.setImageResource(R.drawable.general__shared__cover_txt);

				} else if (book.getBookFileType().equalsIgnoreCase("pdf")) {
					bookcover
							.setImageResource(R.drawable.general__shared__cover_pdf);

				}
			} else {

				// A local book whose cover file is missing also gets a placeholder. Otherwise
				// Glide loads the cover URL built by `Util.getImgUrl`, falling back to
				// `book_no_img` on error.
				if (book.isLocal()
						&& !new File(book.getBookCoverPath()).exists()) {
					if (book.getBookFileType().equalsIgnoreCase("epub")) {
						bookcover
								.setImageResource(R.drawable.general__shared__cover_epub);

					} else if (book.getBookFileType().equalsIgnoreCase("txt")) {
						bookcover
								.setImageResource(R.drawable.general__shared__cover_txt);

					} else if (book.getBookFileType().equalsIgnoreCase("pdf")) {
						bookcover
								.setImageResource(R.drawable.general__shared__cover_pdf);

					}
				} else {
					Glide.with(context)
							.load(Util.getImgUrl(book.getBookCoverPath()))
							.error(R.mipmap.book_no_img).crossFade()
							.into(bookcover);
				}

			}

			// The tag is hidden first so a recycled cell does not keep a previous book's tag. Type
			// 1 shows "trial" and type 5 shows "borrow". A non-numeric type makes
			// `Integer.valueOf` throw `NumberFormatException`.
			bookTag.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(book.getType())) {
				int type = Integer.valueOf(book.getType());
				switch (type) {
				case 1:
					bookTag.setVisibility(View.VISIBLE);
					bookTag.setText("试读");
					bookTag.setBackgroundResource(R.drawable.btn_tag_book_try);
					break;

				case 5:
					bookTag.setVisibility(View.VISIBLE);
					bookTag.setText("借阅");
					bookTag.setBackgroundResource(R.drawable.btn_tag_book_borrow);
					break;

				default:
					break;
				}

			}

			// Listeners are replaced on each bind so clicks, long clicks and drag deletion act on
			// the book now shown.
			tag.setVisibility(View.GONE);
			rl.setOnLongClickListener(delegate);
			rl.setOnClickListener(new OnBookClick(book, this));
			rl.setOnuDragSuccessListener(new DragSuccessListener(book));

			// 本地文件已不存在时，移除残留的下载记录
			if (!TextUtils.isEmpty(book.getBookLocalPath())
					&& !new File(book.getBookLocalPath()).exists()
					&& book.getDownloadinfo() != null
					&& book.getDownloadinfo().getState() == HttpHandler.State.SUCCESS) {

				{
					DownloadInfo dd = book.getDownloadinfo();
					if (dd != null) {
						try {
							downloadManager.removeDownload(dd);
							// Clearing the record makes the following `refresh` take the no-record
							// branch, which shows the indicator at 0 because the file is gone.
							book.setDownloadinfo(null);
						} catch (DbException e) {
							e.printStackTrace();
						}

					}
				}
			}

			// Runs after the stale-record cleanup so the indicator reflects the cleaned state.
			refresh();
		}

		/**
		 * Without a record, the indicator shows only when the local file is absent. `new File`
		 * throws `NullPointerException` if that path is null.
		 */
		public void refresh() {
			DownloadInfo dd = book.getDownloadinfo();

			if (dd == null) {
				if (new File(book.getBookLocalPath()).exists()) {
					pw.setVisibility(View.GONE);
				} else {
					pw.setVisibility(View.VISIBLE);
					pw.setmSubCurProgress(0);
				}
			} else {
				if (dd.getFileLength() > 0) {

					// The multiplication happens in `long` before dividing, so small fractions
					// don't truncate to 0. For example, 2,500,000 of 10,000,000 bytes gives
					// 250,000,000 / 10,000,000 = 25.
					int curp = (int) (dd.getProgress() * 100 / dd
							.getFileLength());
					pw.setmSubCurProgress(curp);
				} else {
					// An unknown or zero length shows 0 instead of dividing by zero.
					pw.setmSubCurProgress(0);

				}

				HttpHandler.State state = dd.getState();
				switch (state) {
				// Only a finished download hides the indicator. Every other state, including
				// failure and cancellation, keeps it visible with its last percentage.
				case SUCCESS:
					pw.setVisibility(View.GONE);
					if (clickFlage) {
						updateBookDownload(book);
					}
					break;

				default:
					pw.setVisibility(View.VISIBLE);
					break;
				}
			}
		}

	}

	/**
	 * Reports a download to the server with a GET built from the current user's account, the book
	 * id and the site id, so `UserManager.currentUserInfo` must be set.
	 */
	private void updateBookDownload(ShelfBook book) {

		if (!Util.isNetworkAvailable(context)) {
			Util.showToast(context, "网络不可用");
			return;
		}

		String url = "http://books.example/portal/mobile-api/mobileBook/updateBookDownload.do?"
				+ "loginName="
				+ UserManager.currentUserInfo.getUserAccount()
				+ "&pubId="
				+ book.getBookId()
				+ "&siteId="
				+ Urls.siteId;

		LogUtil.w("===更新下载状态===" + url);

		// The token is appended after the log line, so the logged URL omits it.
		url += "&token=" + UserManager.currentUserInfo.getToken();

		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of 0 keeps the report from being answered from the HTTP cache.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A successful report clears the flag; a failed one only shows a toast, so the
				// completion is not re-sent.
				clickFlage = false;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Util.showToast(context, "请求数据错误");
			}
		});
	}

	/**
	 * Attached to each cell's layout; a successful drag calls `delete`, which shows the same
	 * confirmation sheet as `removeItem`.
	 */
	public class DragSuccessListener implements OnUDragSuccessListener {
		ShelfBook dragbook;

		public DragSuccessListener(ShelfBook book) {
			this.dragbook = book;
		}

		@Override
		public void delete() {
			removeItem(dragbook);

		}

	}

	/**
	 * Callback type that `MyRelativeLayout.setOnuDragSuccessListener` accepts;
	 * `DragSuccessListener` is the implementation this adapter installs.
	 */
	public interface OnUDragSuccessListener {
		void delete();
	}

}

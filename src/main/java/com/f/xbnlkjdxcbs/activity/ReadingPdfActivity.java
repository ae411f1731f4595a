/*
 * Shows a locally stored PDF for a ShelfBook delivered in the Intent under "activity_book_key".
 * initView fetches the book once, shows its name and wires the back button to finish. loadPdfView
 * then opens the local file in PDFView at the book's saved reading page. The page, load and error
 * listener callbacks are empty, so nothing is saved or reported back.
 */
package com.f.xbnlkjdxcbs.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;

public class ReadingPdfActivity extends ActivityBase implements OnPageChangeListener, OnLoadCompleteListener,OnPageErrorListener {
	private PDFView pdfView;
	private TextView bookName;
	private ShelfBook book;
	private ImageButton mBackBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reading_pdf);

		initView();
	}

	private void initView() {
		// getBookBean caches the book in the field, so the Intent is unpacked only once.
		book = getBookBean();
		pdfView = (PDFView) findViewById(R.id.pdfView);
		mBackBtn=(ImageButton)findViewById(R.id.pdf_back);
		bookName = (TextView) findViewById(R.id.pdf_bookName);
		if (book != null) {
			bookName.setText(book.getBookName());
		}
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The start page comes from the book's stored reading position.
		loadPdfView(book.getReadingCurrentPage());
	}

	private void loadPdfView(int currentPage){
		// With no local path, nothing is loaded and the view stays empty while the title still
		// shows.
		if (!TextUtils.isEmpty(book.getBookLocalPath())) {
			File file = new File(book.getBookLocalPath());
			pdfView.fromFile(file)
					.defaultPage(currentPage)  // 设置默认显示页
					.onPageChange(this)  // 设置翻页监听
					.enableAnnotationRendering(true)  // 渲染注释
					.onLoad(this)  // 设置加载监听
					.scrollHandle(new DefaultScrollHandle(this))
					.onPageError(this)
					.swipeHorizontal(true)
					.spacing(5)
					.pageFitPolicy(FitPolicy.BOTH)
					.enableAnnotationRendering(true)
					.load();
		}
	}

	protected ShelfBook getBookBean() {
		if (book == null) {
			book = (ShelfBook) getIntent().getParcelableExtra("activity_book_key");
		}
		return book;
	}

	@Override
	public void loadComplete(int nbPages) {
	}

	@Override
	public void onPageChanged(int page, int pageCount) {
	}

	@Override
	public void onPageError(int page, Throwable t) {
	}


}

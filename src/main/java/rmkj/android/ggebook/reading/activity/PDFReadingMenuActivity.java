/*
 * PDF menu screen. It reads the ShelfBook from the intent to fill the header and uses the book
 * path for the bookmark lists. A directory or bookmark click finishes with RESULT_OK and the
 * chosen page under "page", which PDFReadingActivity.onActivityResult moves to. Notes are not
 * offered.
 */
package rmkj.android.ggebook.reading.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.f.xbnlkjdxcbs.entities.ShelfBook;

import rmkj.android.ggebook.reading.BookConfig;
import rmkj.android.ggebook.reading.adapter.DocumentBookmarkAdapter;
import rmkj.android.ggebook.reading.adapter.DocumentMenuAdapter;
import rmkj.android.ggebook.reading.bean.MenuDirBean;
import rmkj.android.ggebook.reading.data.MenuChapterData;
import rmkj.lib.read.db.RMReadingMark;

/**
 * PDF阅读的菜单界面
 */
public class PDFReadingMenuActivity extends ReadingMenuBaseActivity {

	//界面使用
	private ShelfBook book; //书籍对象
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		
	}
	
	/**
	 * 初始化数据
	 */
	public void initData(){
		// The intent must carry extras with the book under ACTIVITY_BOOK_KEY; otherwise this line
		// throws.
		book = (ShelfBook) getIntent().getExtras().getParcelable(ACTIVITY_BOOK_KEY);
		setBookName(book.getBookName());
		setBookAuthor(book.getBookAuthor());
		setBookCover(book.getBookCoverPath());
	}

	@Override
	protected BaseAdapter getDirAdapter() {
		return new DocumentMenuAdapter(this,MenuChapterData.getPDFDirList());
	}

	@Override
	@Deprecated
	protected BaseAdapter getNoteAdapter() {
		return null; //PDF不提供笔记
	}

	@Override
	protected BaseAdapter getBookMarkAdapter() {
		return new DocumentBookmarkAdapter(this, book.getBookLocalPath());
	}

	@Override
	public void onDirItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(); //返回
		Object obj = parent.getItemAtPosition(position);
		// For an item that is not a MenuDirBean, the intent carries no extras. The reader then
		// takes the no-extras branch and only refreshes marks.
		if(obj instanceof MenuDirBean){
			intent.putExtra("page", ((MenuDirBean)obj).getPage());
		}
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	@Deprecated
	public void onNoteItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onBookMarkItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(); //返回
		Object obj = parent.getItemAtPosition(position);
		if(obj instanceof RMReadingMark){ //获取书签的值
			// pageInSpine is sent back as the page to display.
			intent.putExtra("page", ((RMReadingMark)obj).pageInSpine);
		}
		this.setResult(RESULT_OK,intent);
		this.finish();
	}

	@Override
	protected DocumentBookmarkAdapter getMarkAdapter() {
		// Same bookmark source as getBookMarkAdapter, the path the reader stores marks under.
		return new DocumentBookmarkAdapter(this,book.getBookLocalPath());
	}

	@Override
	public BookConfig.DOC_TYPE getDocType() {
		return BookConfig.DOC_TYPE.PDF;
	}

}

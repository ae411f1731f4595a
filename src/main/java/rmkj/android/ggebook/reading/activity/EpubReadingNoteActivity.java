/*
 * Note editor. In add mode it receives a new RMReadingNote object; in update mode it receives an
 * id and loads the stored note from GLOBAL_DATA.dbManager. The book comes from
 * GLOBAL_DATA.BOOK_INFO. Saving requires non-blank text, writes to the database, and finishes with
 * RESULT_SAVE plus the note id.
 */
package rmkj.android.ggebook.reading.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.f.xbnlkjdxcbs.utils.Util;

import rmkj.lib.read.RMReadController;
import rmkj.lib.read.db.RMReadingNote;

public class EpubReadingNoteActivity extends BaseActivity {
	public final static String INTENT_KEY_TYPE = "type"; //INTENT'TYPE'KEY
	public final static String INTENT_KEY_CONTENT = "content"; //INTENT'CONTENT'KEY
	public final static String INTENT_KEY_NOTEID = "noteID"; //INTENT'NOTE'ID'KEY
	
	public final static int INTENT_TYPE_VALUE_ADD = 1; //INTENT'TPYE'VALUE'ADD
	public final static int INTENT_TYPE_VALUE_UPDATE = 2; //INTENT'TPYE'VALUE'UPDATE
	
	/**
	 * The value -1 equals Activity.RESULT_OK, so callers checking RESULT_OK see a save.
	 */
	public final static int RESULT_SAVE = -1; //保存
	//使用得到的变量
	private int type = 0;
	private Button saveBut; 
	private EditText etNote;
	private TextView tvContent;

	private RMReadingNote currentNote; //可以一开始就把笔记信息保存在这里
	private ShelfBook book; //当前书籍的信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reading_note_ac); //设置页面
		etNote = (EditText) this.findViewById(R.id.et_note); //获取页面中的View
		tvContent = (TextView) this.findViewById(R.id.tv_content); 
		saveBut = (Button) this.findViewById(R.id.global_btn_hidden);
		saveBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed first, so whitespace-only input is rejected and doSave never
				// runs.
				if(TextUtils.isEmpty(etNote.getText().toString().trim())){
					Util.showToast(EpubReadingNoteActivity.this, "笔记内容不能为空");
				}else{
					doSave();
				}
			}
		});
		getIntentData(); //获取Intent传进来的值
	}
	
	/**
	 * 获取Intent传进来的值
	 */
	public void getIntentData(){
		//获取type和提示信息
		Intent intent = this.getIntent();
		if (intent == null) {
			return;
		}
		// When no type extra is given, the screen runs in update mode.
		type = intent.getIntExtra(INTENT_KEY_TYPE, INTENT_TYPE_VALUE_UPDATE); //设置默认为UPDATE
		book = (ShelfBook) RMReadController.GLOBAL_DATA.BOOK_INFO; //获取当前的BOOK
		switch (type) {
		case INTENT_TYPE_VALUE_ADD:
			// Add mode expects a serialized RMReadingNote under INTENT_KEY_CONTENT. Only its
			// selected text is shown, and the note field starts empty.
			currentNote = (RMReadingNote) intent.getSerializableExtra(INTENT_KEY_CONTENT); //获取当前传进来的笔记
			tvContent.setText(currentNote.selectText); //设置内容
			break;
		case INTENT_TYPE_VALUE_UPDATE:
			// In update mode the note id is read from the INTENT_KEY_CONTENT key. If no note is
			// found, both fields stay empty and currentNote is null.
			String noteID = getIntent().getExtras().getString(INTENT_KEY_CONTENT); //获取内容
			currentNote = RMReadController.GLOBAL_DATA.dbManager.getNote(noteID);
			if(currentNote != null){
				tvContent.setText(currentNote.selectText); 
				etNote.setText(currentNote.noteText);
			}
			break;
		}
	}
	
	/**
	 * 保存笔记
	 */
	@SuppressWarnings("deprecation")
	protected void doSave(){
		String note = etNote.getText().toString(); //获取note内容
		switch(type){
		case INTENT_TYPE_VALUE_ADD: //ADD模式
			// Add mode relies on the currentNote and book set in getIntentData. The book id is
			// attached here, just before insertion.
			currentNote.noteText = note;
			currentNote.bookId = book.getBookId();
			
			RMReadController.GLOBAL_DATA.dbManager.addNote(currentNote); //插入DB
			break;
		case INTENT_TYPE_VALUE_UPDATE: //UPDATE模式
			// An update is written only when the note was loaded and the text is non-empty.
			if(currentNote!=null && note != null && note.length() > 0){ //直接获取noteID来更新
				RMReadController.GLOBAL_DATA.dbManager.updateNote(currentNote.noteID, note); //直接更新
			}
			break;
		}
		Toast.makeText(this, "保存笔记成功", Toast.LENGTH_SHORT).show();
		//设置intent值并返回
		Intent		intent;
		intent = new Intent();
		if (currentNote != null) {
			// The id is returned only when a note object exists, under INTENT_KEY_NOTEID.
			intent.putExtra(INTENT_KEY_NOTEID, currentNote.noteID); //设置返回的内容
		}
		this.setResult(RESULT_SAVE, intent); //设置返回的值
		this.finish();
	}
	

	@Override
	public String getActivityCenterTitle() {
		return "笔记";
	}
}

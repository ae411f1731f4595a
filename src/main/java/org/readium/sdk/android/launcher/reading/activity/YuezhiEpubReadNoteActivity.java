/*
 * Screen for writing or editing the remark attached to a reading note. The caller picks add or
 * update mode with the "type" extra. getIntentData fills the quoted passage and the editor, either
 * from the intent or from the database. The confirm button runs doSave, which stores the note and
 * finishes with RESULT_SAVE. In add mode the whole ReadingNote arrives as a serializable extra and
 * goes back out in the result; in update mode only the note id travels, and the row is changed by
 * id. The back button finishes with RESULT_CANCELED instead.
 */
package org.readium.sdk.android.launcher.reading.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.readium.sdk.android.launcher.R;
import org.readium.sdk.android.launcher.read.ReadController;
import org.readium.sdk.android.launcher.read.db.ReadingNote;
import org.readium.sdk.android.util.ConfigUtils;
import org.readium.sdk.android.util.ToastUtils;

public class YuezhiEpubReadNoteActivity extends BaseActivityYz implements View.OnClickListener {

    private EditText etNote;
    protected Toolbar toolbarMenu;
    private TextView tvContent;

    private ImageView saveBut;

    //是否是更新笔记
    public static final int INTENT_TYPE_VALUE_UPDATE = 2;

    //是否是新加笔记
    public static final int INTENT_TYPE_VALUE_ADD = 1;
    //结果修改笔记后保存
    public static final int RESULT_SAVE = 0xFFFFFFFF;
    /**
     * Key for the mode extra, although the code reads and writes the literal "type" directly.
     * RESULT_SAVE above is the int literal -1, the same value Android uses for RESULT_OK.
     */
    public static final String INTENT_KEY_TYPE = "type";
    private String noteId;
    public static final String INTENT_KEY_CONTENT = "content";
    //当前笔记类型
    private int type = 0;
    /**
     * Note being edited: in add mode it comes from the intent, in update mode from the database
     * lookup, and it stays null if that lookup finds nothing.
     */
    private ReadingNote noteData;


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reading_note_act_yz);

        etNote = (EditText) findViewById(R.id.et_note);
        tvContent = (TextView) findViewById(R.id.tv_content); 
        toolbarMenu = (Toolbar) findViewById(R.id.toolbar_note);

        findViewById(R.id.iv_tools_back).setOnClickListener(this);
        findViewById(R.id.iv_tools_note_sure).setOnClickListener(this);

        ConfigUtils.setStatusBarColor(this, toolbarMenu);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        getIntentData();
    }

    public void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // A missing extra falls back to update mode. Any value other than 1 or 2 matches neither
        // case below and leaves the views empty. doSave then does nothing, so the screen can only
        // be left with the back button.
        type = intent.getIntExtra("type", INTENT_TYPE_VALUE_UPDATE);

        switch (type) {
            case INTENT_TYPE_VALUE_ADD:
                // Add mode expects the caller to have put a ReadingNote under this key; its
                // content is shown, but the editor starts empty.
                noteData = (ReadingNote) intent.getSerializableExtra("reading_note_data");
                tvContent.setText(noteData.content);
                break;
            case INTENT_TYPE_VALUE_UPDATE:
                noteId = intent.getStringExtra("reading_note_id");
                noteData = ReadController.GLOBAL_DATA.dbManager.getNoteByNoteId(noteId);
                // An unknown id leaves the screen blank. Otherwise the cursor is placed after the
                // existing remark so typing continues it.
                if (noteData != null) {
                    tvContent.setText(noteData.content);
                    etNote.setText(noteData.descript);
                    etNote.setSelection(noteData.descript.length());
                }
                break;
        }
    }

    protected void doSave() {
        // The text is saved as typed, with surrounding spaces kept; only the emptiness check in
        // onClick trims it.
        String note = etNote.getText().toString();
        switch (type) {
            case INTENT_TYPE_VALUE_ADD:
                // The remark is written into the note object before it is inserted, and that same
                // object is returned to the caller in the result intent.
                noteData.descript = note;
                ReadController.GLOBAL_DATA.dbManager.addNote(noteData);
                Intent intent = new Intent();
                intent.putExtra("reading_note_data", noteData);
                intent.putExtra("type", type);

                setResult(RESULT_SAVE, intent);
                finish();
                break;
            case INTENT_TYPE_VALUE_UPDATE:
                // Update mode changes the row by id only, and the result carries just the mode, so
                // the caller has to reload the note itself.
                ReadController.GLOBAL_DATA.dbManager.updateNote(noteId, note);

                Intent intent2 = new Intent();
                intent2.putExtra("type", type);

                setResult(RESULT_SAVE, intent2);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick( View v ) {
        if (R.id.iv_tools_back == v.getId()) {
            Intent intent = new Intent();
            intent.putExtra("type", type);
            // On cancel in add mode the caller also receives the id of the note it passed in,
            // letting it match the cancel to that note.
            if (type == INTENT_TYPE_VALUE_ADD) {
                intent.putExtra("reading_note_id", noteData.id);
            }
            setResult(RESULT_CANCELED, intent);
            finish();
        } else if (R.id.iv_tools_note_sure == v.getId()) {
            // Blank or whitespace-only input is refused with a toast, and the screen stays open.
            if (TextUtils.isEmpty(etNote.getText().toString().trim())) {
                ToastUtils.toastShort(YuezhiEpubReadNoteActivity.this, "请写点注释..");
                return;
            }
            doSave();
        }

    }
}

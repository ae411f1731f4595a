/*
 * Lists the notes saved for one user and book. onCreate wires the views, reads the container and
 * ids from the intent, then setNoteAdapter queries ReadingManager and binds the list. Tapping a
 * note returns an intent to the caller and closes the screen; the intent holds the container id
 * and a JSON OpenPageRequest built from the note's idref and cfi, sent under RESULT_NOTE_OK.
 * Long-pressing opens a popup that deletes that note or all notes for the book, then re-queries
 * and rebinds the list.
 */
package org.readium.sdk.android.launcher.reading.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.launcher.ContainerHolder;
import org.readium.sdk.android.launcher.R;
import org.readium.sdk.android.launcher.model.OpenPageRequest;
import org.readium.sdk.android.launcher.read.db.ReadingManager;
import org.readium.sdk.android.launcher.read.db.ReadingNote;
import org.readium.sdk.android.launcher.reading.adapter.YzBookNoteAdapter;
import org.readium.sdk.android.launcher.reading.view.ScalePopupBookNote;
import org.readium.sdk.android.util.ConfigUtils;
import org.readium.sdk.android.util.ToastUtils;

/**
 * 阅读笔记列表，用于阅读书籍的时候使用
 */
public class ReadingNoteListActivityYz extends BaseActivityYz implements View.OnClickListener{
    protected long containerId;
    protected org.readium.sdk.android.Package pckg;
    protected Context context;
    public  ListView mListView;
    protected Toolbar toolbarMenu;
    private TextView tvBookName;
    protected ReadingManager dbManager;
    private List<ReadingNote> noteLists;
    protected String userId;
    protected String bookId;
    private TextView hintIV;
    /**
     * Result code set together with the page-open intent when a note is chosen.
     */
    public static final int RESULT_NOTE_OK = 0x111;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reading_act_note_yz);
        context = this;
        // The calls must run in this order. initWidget fills tvBookName, which getIntentData
        // writes, and getIntentData sets the userId and bookId that setNoteAdapter queries with.
        initWidget();
        getIntentData();
        setNoteAdapter();

        ConfigUtils.setStatusBarColor(this, toolbarMenu);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /** 获取传递的数据 */
    private void getIntentData(){
        Bundle extras = getIntent().getExtras();

        // With no extras, the ids stay null and setNoteAdapter still runs its query.
        if (extras != null) {
            containerId = extras.getLong("container_id");
            Container container = ContainerHolder.getInstance().get(extras.getLong("container_id"));

            if (container == null) {
                finish();
                return;
            }

            pckg = container.getDefaultPackage();
            userId = extras.getString("userId");
            bookId = extras.getString("bookId");
            tvBookName.setText(pckg.getFullTitle());

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void initWidget(){
        findViewById(R.id.goback_menu_yz).setOnClickListener(this);
        hintIV = (TextView)findViewById(R.id.reading_menu_hint);
        toolbarMenu = (Toolbar)findViewById(R.id.toolbar_menu);
        mListView = (ListView) findViewById(R.id.reading_menu_lv_list);
        tvBookName = (TextView)findViewById(R.id.tv_menu_name);
    }

    @Override
    public void onClick(View v) {
        if(R.id.goback_menu_yz==v.getId()){
            finish();
        }
    }

    /**
     *  加载笔记列表
     */
    private void setNoteAdapter(){
        // The hint is set on the first load and again after each deletion below.
        dbManager = new ReadingManager(context,userId,bookId);
        // noteLists backs the bound adapter, so list positions index directly into it.
        noteLists = dbManager.getNotesInBook(userId,bookId);
        YzBookNoteAdapter noteAdapter = new YzBookNoteAdapter(this, noteLists);
        mListView.setAdapter(noteAdapter);
        if(noteLists.size()>0){
            hintIV.setVisibility(View.GONE);
        }else{
            hintIV.setVisibility(View.VISIBLE);
            hintIV.setText("暂无记录");
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReadingNote note = noteLists.get(position);
                Intent intent = new Intent(context, YZWebReadingActivity.class);
                intent.putExtra("container_id", containerId);
                // The page is located by the note's spine item idref and its CFI within that item.
                OpenPageRequest request = OpenPageRequest.fromIdrefAndCfi(note.idref,note.cfi);
                try {
                    // The request travels as a JSON string. If serialization throws, no result is
                    // set and the screen stays open.
                    intent.putExtra("openPageRequestData", request.toJSON().toString());
                    setResult(RESULT_NOTE_OK, intent);
                    finish();
                } catch (JSONException e) {
                }

            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                ScalePopupBookNote scalePopupBookNote = new ScalePopupBookNote(ReadingNoteListActivityYz.this) {
                    @Override
                    public void onLongClickOne() {
                        // Uses the position captured at long-press time against the list bound at
                        // that moment.
                        ReadingNote note = noteLists.get(position);
                        dbManager.deleteNote(note.id);
                        noteLists = dbManager.getNotesInBook(userId,bookId);
                        // A new adapter is built from the re-queried list rather than updating the
                        // old one.
                        YzBookNoteAdapter adapter = new YzBookNoteAdapter(context, noteLists);
                        mListView.setAdapter(adapter);
                        // The hint is only ever shown here, never hidden, since deleting can only
                        // shrink the list.
                        if(noteLists.size()==0){
                            hintIV.setVisibility(View.VISIBLE);
                            hintIV.setText("暂无记录");
                        }
                        ToastUtils.toastShort(context,"删除笔记");
                        dismiss();

                    }

                    @Override
                    public void onLongClickTwo() {
                        dbManager.deleteAllBookNote(userId,bookId);
                        noteLists = dbManager.getNotesInBook(userId,bookId);
                        YzBookNoteAdapter adapter = new YzBookNoteAdapter(context, noteLists);
                        mListView.setAdapter(adapter);
                        if(noteLists.size()==0){
                            hintIV.setVisibility(View.VISIBLE);
                            hintIV.setText("暂无记录");
                        }
                        ToastUtils.toastShort(context,"清空笔记");
                        dismiss();
                    }
                };
                scalePopupBookNote.setBackPressEnable(false);
                scalePopupBookNote.showPopupWindow();
                // Returning true consumes the long press so no item click fires afterwards.
                return true;
            }
        });
    }
}

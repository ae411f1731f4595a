/*
 * Search screen for the book's text. The keyword from the intent pre-fills the input box. The
 * search icon, or releasing Enter, shows a progress dialog, clears earlier results and hands the
 * box's text to RMSearcher with this activity as listener. Each onSearchItemComplete batch closes
 * the dialog and is appended to the list. Tapping a row opens the detail screen for that hit, and
 * onDestroy cancels any running search.
 */
package rmkj.android.ggebook.reading.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.f.xbnlkjdxcbs.R;

import java.util.List;

import rmkj.android.ggebook.reading.adapter.DocumentSearchAdapter;
import rmkj.lib.read.search.RMSearchSesultItem;
import rmkj.lib.read.search.RMSearcher;

public class RMWebReadingSearchActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, RMSearcher.OnRMSearchListener {

    public static final String INTENT_KEY_KEYWORD = "keyword";
    /**
     * 搜索keyword
     */
    private String keyword;

    /**
     * 搜索内容
     */
    private EditText searchET;
    private ListView mListView;
    private RMSearcher mSearcher;
    private DocumentSearchAdapter adapter;
    private ProgressDialog progress;

    public RMWebReadingSearchActivity() {
    }

    /**
     * Reuses the one dialog when it exists. closeProgress sets it to null, so the next search
     * builds a fresh one.
     */
    protected void showProgress(String message) {
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setTitle("");
            progress.setMessage(message);
            progress.setCanceledOnTouchOutside(false);
        } else {
            progress.setMessage(message);
        }
        progress.show();
    }

    public void closeProgress() {
        if (progress != null) {
            progress.cancel();
            progress = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reading_search);

        searchET = (EditText) findViewById(R.id.et_search);

        findViewById(R.id.btn_return).setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.lv_search);
        mListView.setOnItemClickListener(this);
        // Must come after searchET is looked up, because getIntentData writes the keyword into it.
        getIntentData();
        mSearcher = new RMSearcher();

        adapter = new DocumentSearchAdapter(this);
        mListView.setAdapter(adapter);
    }

    protected void getIntentData() {
        keyword = getIntent().getStringExtra(INTENT_KEY_KEYWORD);
        if (keyword != null && keyword.length() > 0) {
            searchET.setText(keyword);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_return:
                finish();
                break;
            case R.id.iv_search:
                showProgress("正在搜索...");
                adapter.clear();
                doSearch();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyDown = event.getKeyCode();
        // Keys other than Enter get default handling. For Enter, the down event is consumed so the
        // search runs only once per press, on the up event.
        if (keyDown != KeyEvent.KEYCODE_ENTER) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return true;
        }

        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                // Hides the soft keyboard so the result list is not covered.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
        showProgress("正在搜索...");
        adapter.clear();
        doSearch();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, RMWebReadingSearchDetailActivity.class);
        // The hit travels as an extra. The detail screen reads it back with getSerializableExtra.
        intent.putExtra(RMWebReadingSearchDetailActivity.INTENT_KEY_RESULT, (RMSearchSesultItem) parent.getItemAtPosition(position));
        startActivity(intent);
    }

    public void doSearch() {
        // The search uses the box's current text, not the keyword field taken from the intent.
        String keyword = searchET.getText().toString();
        if (null == keyword || keyword.length() < 0) {
            return;
        }
        mSearcher.searchFile(keyword, this);
    }

    @Override
    public void onSearchItemComplete(int count, String keyword, List<RMSearchSesultItem> searchResults) {
        // The dialog closes on the first batch. append keeps earlier batches, so results add up
        // until the next search calls clear.
        closeProgress();
        adapter.append(searchResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSearcher != null) {
            // Stops a search still in progress so it does not keep reporting to this screen after
            // it is destroyed.
            mSearcher.cancelSearch();
        }
        closeProgress();
    }

}

/*
 * Shows one search hit inside the book text. It builds an EPUB view over the book held in
 * RMReadController.GLOBAL_DATA, applies the shared reading settings and marks the keyword. A short
 * moment later it moves to the hit's spine and position. The prev and next buttons step through
 * the other hits, and an IOException while opening the book closes the screen at once.
 */
package rmkj.android.ggebook.reading.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.entities.ShelfBook;

import java.io.IOException;

import rmkj.android.ggebook.reading.data.ReadingSetting;
import rmkj.lib.read.RMReadController;
import rmkj.lib.read.search.RMSearchSesultItem;
import rmkj.lib.read.view.RMEPUBView;

public class RMWebReadingSearchDetailActivity extends Activity implements View.OnClickListener {

    public static final String INTENT_KEY_RESULT = "searchResult";

    public static final String INTENT_KEY_INDEX = "index";

    /**
     * 搜索结果
     */
    private RMSearchSesultItem searchResult;
    /**
     * 显示文本
     */
    private RMEPUBView contentView;
    private LinearLayout llContent;

    public RMWebReadingSearchDetailActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reading_search_detail_ac);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        contentView = new RMEPUBView(this);
        llContent.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Relies on the reader having filled GLOBAL_DATA. BOOK_INFO must be a ShelfBook for this
        // cast to succeed.
        ShelfBook bi = (ShelfBook) RMReadController.GLOBAL_DATA.BOOK_INFO;
        try {
            // The book's local path is passed as both path arguments.
            contentView.init(RMReadController.GLOBAL_DATA.object, bi.getBookLocalPath(), bi.getBookLocalPath());
        } catch (IOException e) {
            e.printStackTrace();
            // The early return skips the listener setup and search display on a finishing
            // activity.
            finish();
            return;
        }
        findViewById(R.id.btn_return).setOnClickListener(this);
        findViewById(R.id.tv_prev).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);

        // Theme colour, line spacing and font size come from the shared ReadingSetting instance,
        // so this view matches the reader.
        doApplySetting(ReadingSetting.sharedInstance());

        getIntentData();
        // getIntentData must run first, since searchResult is filled there.
        contentView.setSearchText(searchResult.keyword);
        // The jump to the hit is posted to the view's queue with a 100 ms delay rather than called
        // directly in onCreate.
        contentView.postDelayed(new Runnable() {

            @Override
            public void run() {
                contentView.showSearchItem(searchResult.spineIndex, searchResult.indexInSpine);
            }
        }, 100);
    }

    /**
     * doApplySetting-阅读设置
     *
     * @param rs ReadingSetting
     */
    protected void doApplySetting(ReadingSetting rs) {

        contentView.setBackgroundColor(rs.getTheme().backgroundColor);
        contentView.setWebViewFontColor(rs.getTheme().fontWebColor, false);
        contentView.setWebViewLineSpace(rs.getLineSpace(), false);
        contentView.setWebViewFontSize(rs.getFontSize(), false);
    }

    protected void getIntentData() {
        searchResult = (RMSearchSesultItem) getIntent().getSerializableExtra(INTENT_KEY_RESULT);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_return:
                finish();
                break;
            case R.id.tv_prev:
                doPrev();
                break;
            case R.id.tv_next:
                doNext();
                break;
            default:
                break;
        }
    }

    /**
     * doNext-下一个
     */
    protected void doNext() {
        contentView.showNextSearchItem();
    }

    /**
     * doPrev-上一个
     */
    protected void doPrev() {
        contentView.showPrevSearchItem();
    }

}

// Stand-in for cube-sdk's load-more package (see LoadMoreContainer): wraps the ListView that the
// layout puts inside it as its first child, asks the handler for more rows when the list is
// scrolled to its end, and shows the state in a footer added to the list.
package in.srain.cube.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

public class LoadMoreListViewContainer extends FrameLayout implements LoadMoreContainer {

    private ListView mListView;
    private View mFooterView;
    private LoadMoreHandler mLoadMoreHandler;
    private LoadMoreUIHandler mUIHandler;
    private boolean mLoading;
    private boolean mHasMore = true;
    private boolean mError;
    /** Row count when the running load started: rows added since end that load. */
    private int mCountAtLoad;

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mListView = (ListView) getChildAt(0);
        // This replaces any scroll listener already set on the list, whereas cube-sdk's container
        // forwards to one given through its own setOnScrollListener.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // This ends a running load as soon as the row count changes, even if
                // loadMoreFinish is never called, whereas cube-sdk waits for that call.
                if (mLoading && total != mCountAtLoad) {
                    loadMoreFinish(false, mHasMore);
                }
                if (atEnd()) {
                    tryLoadMore(false);
                }
            }
        });
    }

    private boolean atEnd() {
        int total = mListView.getCount();
        int fixed = mListView.getHeaderViewsCount() + mListView.getFooterViewsCount();
        return total > fixed && mListView.getLastVisiblePosition() >= total - 1;
    }

    /** A scroll retries nothing after an error: a click on the footer does. */
    private void tryLoadMore(boolean clicked) {
        if (mLoading || !mHasMore || (mError && !clicked) || mLoadMoreHandler == null) {
            return;
        }
        mLoading = true;
        mError = false;
        mCountAtLoad = mListView.getCount();
        if (mUIHandler != null) {
            mUIHandler.onLoading(this);
        }
        mLoadMoreHandler.onLoadMore(this);
    }

    public void useDefaultFooter() {
        LoadMoreDefaultFooterView footer = new LoadMoreDefaultFooterView(getContext());
        setLoadMoreView(footer);
        setLoadMoreUIHandler(footer);
    }

    public void setLoadMoreView(View view) {
        if (mFooterView == view) {
            return;
        }
        if (mFooterView != null) {
            mListView.removeFooterView(mFooterView);
        }
        mFooterView = view;
        mListView.addFooterView(view);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tryLoadMore(true);
            }
        });
    }

    public View getFooterView() {
        return mFooterView;
    }

    public void setLoadMoreUIHandler(LoadMoreUIHandler handler) {
        mUIHandler = handler;
    }

    public void setLoadMoreHandler(LoadMoreHandler handler) {
        mLoadMoreHandler = handler;
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        mLoading = false;
        mError = false;
        mHasMore = hasMore;
        if (mUIHandler != null) {
            mUIHandler.onLoadFinish(this, emptyResult, hasMore);
        }
        if (hasMore) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (atEnd()) {
                        tryLoadMore(false);
                    }
                }
            });
        }
    }

    @Override
    public void loadMoreError(int errorCode, String errorMessage) {
        mLoading = false;
        mError = true;
        if (mUIHandler != null) {
            mUIHandler.onLoadError(this, errorCode, errorMessage);
        }
    }
}

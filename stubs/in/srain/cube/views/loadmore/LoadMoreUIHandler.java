// Stand-in for cube-sdk's load-more package (see LoadMoreContainer).
package in.srain.cube.views.loadmore;

/** Told of each load-more state, to show it in a footer. */
public interface LoadMoreUIHandler {

    void onLoading(LoadMoreContainer container);

    void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore);

    void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage);
}

// Stand-in for cube-sdk's load-more package (see LoadMoreContainer).
package in.srain.cube.views.loadmore;

/** Called when the list has been scrolled to its end and more rows may be loaded. */
public interface LoadMoreHandler {

    void onLoadMore(LoadMoreContainer loadMoreContainer);
}

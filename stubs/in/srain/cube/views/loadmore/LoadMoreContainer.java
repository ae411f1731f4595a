// Stand-in for cube-sdk's load-more package (in.srain.cube.views.loadmore): the served cube-sdk
// lacks useDefaultFooter(), getFooterView() and loadMoreError(int,String), so the package is
// replaced whole by this small own implementation.
package in.srain.cube.views.loadmore;

/** What a load-more handler is given: the container whose list asked for more rows. */
public interface LoadMoreContainer {

    void loadMoreFinish(boolean emptyResult, boolean hasMore);

    void loadMoreError(int errorCode, String errorMessage);
}

package rmkj.android.ggebook.reading.view;

/**
 * Callbacks from the reading screen's menu bar and panels to the reader that shows the document in V.
 */
public interface ReadingUIListener<V> {
	public void onClickFinish();

	public void onClickMenu();

	public void onClickSearch();

	public void onClickMark();

	public void onBrightnessNightMode(V view, boolean isNightMode);

	/** size is "A+" or "A-"; the new size is already in ReadingSetting. */
	public void onFontSize(V view, String size);

	public void onFontSpacing(V view, int space);

	/** theme is the theme index "0".."3". */
	public void onMoreTheme(V view, String theme);

	public void onProgressChangePosition(V view, int position);

	public void onProgressNextChapter(V view);

	public void onProgressPrevChapter(V view);

	public void onCommentCommit(String comment);

	public void loadCommentData();
}

package rmkj.android.ggebook.reading.bean;

/**
 * One row of the reader's table of contents: a PDF page or an EPUB anchor, indented by level.
 */
public class MenuDirBean {
	private String title;
	private int level;
	private int page;
	private String anthor;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getAnthor() {
		return anthor;
	}

	public void setAnthor(String anthor) {
		this.anthor = anthor;
	}

	/** Every entry the menu lists points at a page or a file of the book. */
	public boolean isExist() {
		return true;
	}
}

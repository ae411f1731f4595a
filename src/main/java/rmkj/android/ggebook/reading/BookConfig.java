package rmkj.android.ggebook.reading;

/**
 * Reader configuration: the kinds of document the readers open.
 */
public class BookConfig {
	public enum DOC_TYPE {
		EPUB, PDF, TEXT
	}
}

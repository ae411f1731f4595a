package rmkj.lib.read.db;

import java.io.Serializable;

/**
 * A note on a text selection at a page of a spine file.
 */
public class RMReadingNote implements Serializable {
	private static final long serialVersionUID = 1L;

	public String noteID;
	public String bookId;
	public int spine;
	public int pageInSpine;
	public int totalInSpine;
	public String selectText;
	public String noteText;
	public String createDate;
}

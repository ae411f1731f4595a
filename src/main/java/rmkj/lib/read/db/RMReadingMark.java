package rmkj.lib.read.db;

/**
 * A bookmark at a page of a spine file; totalInSpine is the spine's page count when it was set.
 */
public class RMReadingMark {
	public int id;
	/** Id of the mark on the server, when it came from there. */
	public String markId;
	/** The book's key (its local path). */
	public String key;
	public int spine;
	public int pageInSpine;
	public int totalInSpine;
	public String content;
	public String createDate;
}

package rmkj.lib.read.epub.entity;

/**
 * One navPoint of the NCX: its label, its target (zip path with any #fragment) and its depth
 * (1 for top-level entries).
 */
public class RMEPUBNCXNavPoint {
	String text;
	String src;
	int level;

	public String getText() {
		return text;
	}

	public String getSrc() {
		return src;
	}

	public int getLevel() {
		return level;
	}
}

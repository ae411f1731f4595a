package rmkj.lib.read.itf;

import rmkj.lib.read.epub.entity.RMEPUBResourceProvider;

/**
 * An opened document (EPUB or TXT) as the web reader sees it: an ordered list of spine files, each
 * an HTML page, read through the document's resource provider.
 */
public interface IRMObejctInterface {
	public int getTotalSpine();

	/** Path of the spine's HTML file, as the provider takes it. */
	public String getSpineFile(int index);

	/** Title of the spine's chapter, or null when the document has none for it. */
	public String getSpineName(int index);

	public RMEPUBResourceProvider getProvider();
}

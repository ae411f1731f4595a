package rmkj.lib.read.epub.entity;

/**
 * One itemref of the OPF spine, with the zip path of the manifest item it names.
 */
public class RMEPUBOPFSpineItem {
	String href;
	String property;

	/** The itemref's "properties" attribute (e.g. a fixed-layout page), or null. */
	public String getProperty() {
		return property;
	}
}

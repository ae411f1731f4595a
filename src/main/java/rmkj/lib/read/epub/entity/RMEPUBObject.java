/*
 * Parses the whole EPUB in the constructor and keeps the results. It reads container.xml for the
 * OPF path, then makes one pass over the OPF. That pass builds an id-to-zip-path manifest map,
 * takes the first creator as author, records the spine's toc id and adds each itemref whose idref
 * is already mapped. It then reads the NCX into a flat, document-ordered list of nav points with
 * depths. Spine files and nav points are later matched by comparing zip paths with any fragment
 * removed. Every XML file is read through the provider as UTF-8, and any failure other than
 * IOException is wrapped in one.
 */
package rmkj.lib.read.epub.entity;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rmkj.lib.read.itf.IRMObejctInterface;
import rmkj.lib.read.util.RMUtilFileStream;

/**
 * A parsed EPUB: META-INF/container.xml names the OPF, whose manifest and spine give the reading
 * order and whose spine "toc" names the NCX table of contents. All paths are zip paths.
 */
public class RMEPUBObject implements IRMObejctInterface {

	public static class OpfManager {
		private final Spine spine = new Spine();

		public Spine getSpine() {
			return spine;
		}
	}

	public static class Spine {
		private final List<RMEPUBOPFSpineItem> list = new ArrayList<RMEPUBOPFSpineItem>();

		public List<RMEPUBOPFSpineItem> getList() {
			return list;
		}
	}

	public static class NcxManager {
		private final Nav nav = new Nav();

		public Nav getNav() {
			return nav;
		}
	}

	public static class Nav {
		private final List<RMEPUBNCXNavPoint> navPoints = new ArrayList<RMEPUBNCXNavPoint>();

		public List<RMEPUBNCXNavPoint> getNavPoints() {
			return navPoints;
		}
	}

	private final RMEPUBResourceProvider provider;
	private final OpfManager opf = new OpfManager();
	private final NcxManager ncx = new NcxManager();
	private String author;

	/**
	 * Throws when the container, the OPF or the NCX named by the spine can't be read, or the spine is
	 * empty.
	 */
	public RMEPUBObject(RMEPUBResourceProvider provider) throws IOException {
		this.provider = provider;
		try {
			String opfPath = null;
			XmlPullParser p = open("META-INF/container.xml");
			while (p.next() != XmlPullParser.END_DOCUMENT) {
				// Only the first rootfile counts; once opfPath is set, later rootfile elements are
				// skipped.
				if (isStart(p, "rootfile") && opfPath == null) {
					opfPath = p.getAttributeValue(null, "full-path");
				}
			}
			if (opfPath == null) {
				throw new IOException("no rootfile in container.xml");
			}
			// Keeps the trailing slash so resolve can append hrefs directly: "OEBPS/content.opf"
			// gives "OEBPS/", and a top-level "content.opf" gives "" because lastIndexOf returns
			// -1.
			String opfDir = opfPath.substring(0, opfPath.lastIndexOf('/') + 1);
			Map<String, String> manifest = new HashMap<String, String>();
			String tocId = null;
			p = open(opfPath);
			while (p.next() != XmlPullParser.END_DOCUMENT) {
				if (isStart(p, "creator") && author == null) {
					author = p.nextText().trim();
				} else if (isStart(p, "item")) {
					// Manifest values are already resolved to full zip paths here; a repeated id
					// keeps the last item's path.
					manifest.put(p.getAttributeValue(null, "id"), resolve(opfDir, p.getAttributeValue(null, "href")));
				} else if (isStart(p, "spine")) {
					tocId = p.getAttributeValue(null, "toc");
				} else if (isStart(p, "itemref") && manifest.containsKey(p.getAttributeValue(null, "idref"))) {
					RMEPUBOPFSpineItem item = new RMEPUBOPFSpineItem();
					item.href = manifest.get(p.getAttributeValue(null, "idref"));
					item.property = p.getAttributeValue(null, "properties");
					opf.spine.list.add(item);
				}
			}
			if (opf.spine.list.isEmpty()) {
				throw new IOException("empty spine in " + opfPath);
			}
			// A missing or unknown toc id leaves the nav list empty instead of failing, so
			// getSpineName then returns null for every spine file.
			if (tocId != null && manifest.containsKey(tocId)) {
				readNcx(manifest.get(tocId));
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private void readNcx(String ncxPath) throws Exception {
		String ncxDir = ncxPath.substring(0, ncxPath.lastIndexOf('/') + 1);
		// Stack of navPoints opened but not yet closed; its size before the push is the new
		// point's depth, so a navPoint nested inside a top-level one gets level 2.
		LinkedList<RMEPUBNCXNavPoint> open = new LinkedList<RMEPUBNCXNavPoint>();
		XmlPullParser p = open(ncxPath);
		for (int type; (type = p.next()) != XmlPullParser.END_DOCUMENT;) {
			if (isStart(p, "navPoint")) {
				RMEPUBNCXNavPoint point = new RMEPUBNCXNavPoint();
				point.level = open.size() + 1;
				open.push(point);
				ncx.nav.navPoints.add(point);
			} else if (type == XmlPullParser.END_TAG && "navPoint".equals(p.getName())) {
				open.pop();
			} else if (!open.isEmpty() && isStart(p, "text") && open.peek().text == null) {
				open.peek().text = p.nextText().trim();
			} else if (!open.isEmpty() && isStart(p, "content") && open.peek().src == null) {
				open.peek().src = resolve(ncxDir, p.getAttributeValue(null, "src"));
			}
		}
	}

	private XmlPullParser open(String path) throws Exception {
		XmlPullParser p = Xml.newPullParser();
		p.setInput(new StringReader(RMUtilFileStream.getTextFromFile(provider.getSpineContent(path), "utf-8")));
		return p;
	}

	private static boolean isStart(XmlPullParser p, String localName) throws Exception {
		if (p.getEventType() != XmlPullParser.START_TAG) {
			return false;
		}
		String name = p.getName();
		// Also accepts namespace-prefixed tags, for example "dc:creator" matches "creator".
		return name.equals(localName) || name.endsWith(":" + localName);
	}

	/** Joins a relative href to a folder of the zip, decoding it and folding "." and "..". */
	static String resolve(String dir, String href) {
		// Example: dir "OEBPS/Text/" with href "../Images/a%20b.png#f" decodes to
		// "OEBPS/Text/../Images/a b.png", folds to "OEBPS/Images/a b.png" and gets "#f" back,
		// undecoded. A ".." above the zip root is dropped.
		int hash = href.indexOf('#');
		String fragment = hash < 0 ? "" : href.substring(hash);
		LinkedList<String> parts = new LinkedList<String>();
		for (String s : (dir + Uri.decode(hash < 0 ? href : href.substring(0, hash))).split("/")) {
			if (s.equals("..")) {
				if (!parts.isEmpty()) {
					parts.removeLast();
				}
			} else if (!s.isEmpty() && !s.equals(".")) {
				parts.add(s);
			}
		}
		return TextUtils.join("/", parts) + fragment;
	}

	public OpfManager getOpfManager() {
		return opf;
	}

	public NcxManager getNcxManager() {
		return ncx;
	}

	public String getAuthor() {
		return author;
	}

	@Override
	public RMEPUBResourceProvider getProvider() {
		return provider;
	}

	@Override
	public int getTotalSpine() {
		return opf.spine.list.size();
	}

	/** The spine file's zip path with a leading "/", so that File can resolve paths against it. */
	@Override
	public String getSpineFile(int index) {
		// The provider strips this leading "/" again when reading the file.
		return "/" + opf.spine.list.get(index).href;
	}

	/** The label of the first table-of-contents entry that points into the spine file. */
	@Override
	public String getSpineName(int index) {
		String href = opf.spine.list.get(index).href;
		for (RMEPUBNCXNavPoint point : ncx.nav.navPoints) {
			// Points are checked in document order, so a parent entry wins over its children when
			// both target the same file.
			if (point.src != null && point.src.split("#")[0].equals(href)) {
				return point.text;
			}
		}
		return null;
	}

	/** Index of the spine file that a table-of-contents target points into, or -1. */
	public int getSpineIndex(String src) {
		// Only the part before the first "#" is compared, so any anchor within the file is
		// ignored.
		String href = src.split("#")[0];
		for (int i = 0; i < opf.spine.list.size(); i++) {
			if (opf.spine.list.get(i).href.equals(href)) {
				return i;
			}
		}
		return -1;
	}
}

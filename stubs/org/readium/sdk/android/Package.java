// Stand-in for the Readium SDK's Package (JNI-backed in the SDK): the book's OPF read with the
// JDK/Android DOM parser: title, manifest, spine, table of contents (EPUB 3 nav document or
// EPUB 2 NCX) and the files of the package, read from the zip.
package org.readium.sdk.android;

import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Package {

    private static final String OPS_NS = "http://www.idpf.org/2007/ops";

    private final ZipFile zip;
    /** Folder of the OPF inside the zip, "" or ending with '/'; hrefs are relative to it. */
    private final String basePath;
    private final List<String> titles = new ArrayList<String>();
    private final Map<String, ManifestItem> manifest = new LinkedHashMap<String, ManifestItem>();
    private final List<ManifestItem> spine = new ArrayList<ManifestItem>();
    private NavigationTable tableOfContents;
    private String rootUrl;

    Package(ZipFile zip, String opfPath) throws Exception {
        this.zip = zip;
        basePath = opfPath.substring(0, opfPath.lastIndexOf('/') + 1);
        Element opf = Container.parse(zip, opfPath).getDocumentElement();
        NodeList t = Container.byName(opf, "title");
        for (int i = 0; i < t.getLength(); i++) {
            titles.add(t.item(i).getTextContent().trim());
        }
        String navHref = null;
        NodeList items = Container.byName(opf, "item");
        for (int i = 0; i < items.getLength(); i++) {
            Element e = (Element) items.item(i);
            ManifestItem item = new ManifestItem(e.getAttribute("id"),
                    decode(e.getAttribute("href")), e.getAttribute("media-type"));
            manifest.put(item.getId(), item);
            if ((" " + e.getAttribute("properties") + " ").contains(" nav ")) {
                navHref = item.getHref();
            }
        }
        NodeList refs = Container.byName(opf, "itemref");
        for (int i = 0; i < refs.getLength(); i++) {
            ManifestItem item = manifest.get(((Element) refs.item(i)).getAttribute("idref"));
            if (item != null) {
                spine.add(item);
            }
        }
        if (navHref != null) {
            tableOfContents = new NavigationTable("toc", "", navHref);
            Document nav = Container.parse(zip, basePath + navHref);
            NodeList navs = Container.byName(nav.getDocumentElement(), "nav");
            Element toc = navs.getLength() == 0 ? null : (Element) navs.item(0);
            for (int i = 0; i < navs.getLength(); i++) {
                if ("toc".equals(((Element) navs.item(i)).getAttributeNS(OPS_NS, "type"))) {
                    toc = (Element) navs.item(i);
                    break;
                }
            }
            if (toc != null) {
                readNavList(firstChild(toc, "ol"), tableOfContents);
            }
        } else {
            NodeList spines = Container.byName(opf, "spine");
            ManifestItem ncx = spines.getLength() == 0 ? null
                    : manifest.get(((Element) spines.item(0)).getAttribute("toc"));
            if (ncx != null) {
                tableOfContents = new NavigationTable("toc", "", ncx.getHref());
                Element map = (Element) Container.byName(
                        Container.parse(zip, basePath + ncx.getHref()).getDocumentElement(), "navMap").item(0);
                readNavPoints(map, tableOfContents);
            }
        }
    }

    /** EPUB 3: nested ol/li/a (or span for a heading without a target). */
    private static void readNavList(Element ol, NavigationElement parent) {
        if (ol == null) {
            return;
        }
        for (Node n = ol.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !"li".equals(n.getLocalName())) {
                continue;
            }
            Element li = (Element) n;
            Element a = firstChild(li, "a");
            NavigationElement element = a != null
                    ? new NavigationPoint(a.getTextContent().trim(), decode(a.getAttribute("href")))
                    : new NavigationElement(textOf(firstChild(li, "span")));
            parent.getChildren().add(element);
            readNavList(firstChild(li, "ol"), element);
        }
    }

    /** EPUB 2: nested navPoint with navLabel/text and content@src. */
    private static void readNavPoints(Element parent, NavigationElement into) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "navPoint".equals(n.getLocalName())) {
                Element p = (Element) n;
                Element label = firstChild(p, "navLabel");
                Element content = firstChild(p, "content");
                NavigationPoint point = new NavigationPoint(textOf(label),
                        content == null ? "" : decode(content.getAttribute("src")));
                into.getChildren().add(point);
                readNavPoints(p, point);
            }
        }
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String textOf(Element e) {
        return e == null ? "" : e.getTextContent().trim();
    }

    private static String decode(String href) {
        try {
            return URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return href;
        }
    }

    public String getTitle() {
        return titles.isEmpty() ? "" : titles.get(0);
    }

    /** All dc:title elements of the package (main title and subtitles), joined. */
    public String getFullTitle() {
        StringBuilder sb = new StringBuilder();
        for (String title : titles) {
            sb.append(sb.length() == 0 ? "" : ": ").append(title);
        }
        return sb.toString();
    }

    /** Null when the book has neither a nav document nor an NCX. */
    public NavigationTable getTableOfContents() {
        return tableOfContents;
    }

    /** The manifest items of the spine, in reading order. */
    public List<ManifestItem> getSpineItems() {
        return spine;
    }

    /** rootUrl is the address the package's files are served under; media overlays are not read. */
    public void setRootUrls(String rootUrl, String rootUrlMO) {
        this.rootUrl = rootUrl;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    /** The manifest item for a package-relative path, or null. */
    public ManifestItem getManifestItem(String relativePath) {
        for (ManifestItem item : manifest.values()) {
            if (item.getHref().equals(relativePath)) {
                return item;
            }
        }
        return null;
    }

    /** A file of the package by its package-relative path, or null when the zip lacks it. */
    public InputStream getInputStream(String relativePath) throws IOException {
        ZipEntry entry = zip.getEntry(basePath + relativePath);
        return entry == null || entry.isDirectory() ? null : zip.getInputStream(entry);
    }
}

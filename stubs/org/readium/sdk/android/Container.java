// Stand-in for the Readium SDK's Container (JNI-backed in the SDK): the opened EPUB zip, found
// through META-INF/container.xml, with its default package (the first rootfile's OPF).
package org.readium.sdk.android;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

public class Container {

    private static long nextPtr = 1;

    private final long nativePtr;
    private final Package defaultPackage;

    Container(String path) throws Exception {
        ZipFile zip = new ZipFile(path);
        Document container = parse(zip, "META-INF/container.xml");
        Element rootfile = (Element) container.getElementsByTagNameNS("*", "rootfile").item(0);
        defaultPackage = new Package(zip, rootfile.getAttribute("full-path"));
        synchronized (Container.class) {
            nativePtr = nextPtr++;
        }
    }

    /** The key under which the launcher keeps this container (ContainerHolder). */
    public long getNativePtr() {
        return nativePtr;
    }

    public Package getDefaultPackage() {
        return defaultPackage;
    }

    static Document parse(ZipFile zip, String entryName) throws Exception {
        ZipEntry entry = zip.getEntry(entryName);
        if (entry == null) {
            throw new IllegalArgumentException("no " + entryName);
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (Exception ignored) {
            // Android's parser never loads external DTDs and does not know the feature.
        }
        InputStream in = zip.getInputStream(entry);
        try {
            return factory.newDocumentBuilder().parse(in);
        } finally {
            in.close();
        }
    }

    static NodeList byName(Element root, String localName) {
        return root.getElementsByTagNameNS("*", localName);
    }
}

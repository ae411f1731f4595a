package rmkj.lib.read.epub.entity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads a document's files by path, out of the EPUB's zip or out of a folder (a TXT's chapter cache).
 * A leading "/" on the path is ignored.
 */
public class RMEPUBResourceProvider {
	private final ZipFile zip;
	private final File dir;

	public RMEPUBResourceProvider(ZipFile zip) {
		this.zip = zip;
		this.dir = null;
	}

	public RMEPUBResourceProvider(File dir) {
		this.zip = null;
		this.dir = dir;
	}

	public InputStream getSpineContent(String entryPath) throws IOException {
		String path = entryPath.startsWith("/") ? entryPath.substring(1) : entryPath;
		if (zip == null) {
			return new FileInputStream(new File(dir, path));
		}
		ZipEntry entry = zip.getEntry(path);
		if (entry == null) {
			throw new FileNotFoundException(path);
		}
		return zip.getInputStream(entry);
	}
}

/*
 * Zips a directory tree or a single file into one archive, with entry names relative to the
 * source. Extracts an archive under an output directory, creating parent folders as it goes. Only
 * files become entries, so empty folders are not kept.
 */
package rmkj.lib.drm.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import rmkj.lib.utils.RMFileUtil;

/**
 * Zips a folder into one file and unzips a file into a folder.
 */
public class RMZIPUtil {

	/**
	 * Zips the files under srcPath, named relative to it (a single file is zipped under its own name).
	 */
	public static void ZipFolder(String srcPath, String zipFilePath) throws Exception {
		File src = new File(srcPath);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilePath));
		try {
			if (src.isDirectory()) {
				addFolder(out, src, "");
			} else {
				addFile(out, src, src.getName());
			}
		} finally {
			// Closing writes the archive's directory, and it runs even when adding a file throws,
			// which leaves a partial archive.
			out.close();
		}
	}

	private static void addFolder(ZipOutputStream out, File dir, String prefix) throws Exception {
		for (File child : dir.listFiles()) {
			if (child.isDirectory()) {
				// Subfolder prefixes end in "/", so a file b.txt in src/a/ becomes the entry
				// "a/b.txt".
				addFolder(out, child, prefix + child.getName() + "/");
			} else {
				addFile(out, child, prefix + child.getName());
			}
		}
	}

	private static void addFile(ZipOutputStream out, File file, String name) throws Exception {
		out.putNextEntry(new ZipEntry(name));
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		out.closeEntry();
	}

	public static void UnZipFolder(String zipFilePath, String outDir) throws Exception {
		ZipFile zip = new ZipFile(zipFilePath);
		try {
			String base = new File(outDir).getCanonicalPath();
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				File target = new File(outDir, entry.getName());
				String targetPath = target.getCanonicalPath();
				// Canonical paths resolve ".." and links. An entry such as "../x" that would land
				// outside outDir stops the whole extraction with an exception, and files written
				// before it remain.
				if (!targetPath.equals(base) && !targetPath.startsWith(base + File.separator)) {
					throw new Exception("Zip entry outside output directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					target.getParentFile().mkdirs();
					RMFileUtil.wireFileToDisk(zip.getInputStream(entry), target.getPath());
				}
			}
		} finally {
			zip.close();
		}
	}
}

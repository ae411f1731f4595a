package rmkj.lib.read;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Small real books written by the tests, and the writer of their EPUB files. */
public class TestBooks {
	static final String[] CHAPTERS = { "<h1>第一章</h1><p id=\"s1\">春天来了，花开了。</p><p>又一朵花。</p>",
			"<h1>第二章</h1><p>夏天到了。</p><p>很清 &amp; 很静</p>", "<h1>第三章</h1><p><img alt=\"花\" src=\"../img/a.png\"/>秋天的花。</p>" };

	/**
	 * An EPUB of three chapters (manifest out of spine order), its NCX in a subfolder with a nested
	 * entry pointing at an anchor, by author 张三. The word 花 has two hits in chapter 1 and one in
	 * chapter 3; chapter 2 writes an ampersand as an entity.
	 */
	public static File epub(File dir) throws IOException {
		Map<String, String> files = new LinkedHashMap<String, String>();
		files.put("OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
				+ "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" version=\"2.0\"><metadata><dc:title>书</dc:title><dc:creator>张三</dc:creator></metadata>"
				+ "<manifest><item id=\"ncx\" href=\"nav/toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"c3\" href=\"text/c3.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c1\" href=\"text/c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"c2\" href=\"text/c2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
				+ "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/><itemref idref=\"c3\"/></spine></package>");
		files.put("OEBPS/nav/toc.ncx", "<?xml version=\"1.0\" encoding=\"utf-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
				+ "<docTitle><text>书</text></docTitle><navMap>"
				+ "<navPoint id=\"n1\"><navLabel><text>第一章</text></navLabel><content src=\"../text/c1.xhtml\"/>"
				+ "<navPoint id=\"n11\"><navLabel><text>第一节</text></navLabel><content src=\"../text/c1.xhtml#s1\"/></navPoint></navPoint>"
				+ "<navPoint id=\"n2\"><navLabel><text>第二章</text></navLabel><content src=\"../text/c2.xhtml\"/></navPoint>"
				+ "<navPoint id=\"n3\"><navLabel><text>第三章</text></navLabel><content src=\"../text/c3.xhtml\"/></navPoint></navMap></ncx>");
		for (int i = 0; i < CHAPTERS.length; i++) {
			files.put("OEBPS/text/c" + (i + 1) + ".xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\">"
					+ "<head><title>花</title></head><body>" + CHAPTERS[i] + "</body></html>");
		}
		return Files.write(new File(dir, "book.epub").toPath(), epub(files)).toFile();
	}

	/** An EPUB's bytes: its mimetype, a container that names OEBPS/content.opf, then the files given (name, text). */
	public static byte[] epub(Map<String, String> files) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bytes)) {
			put(z, "mimetype", "application/epub+zip");
			put(z, "META-INF/container.xml", "<?xml version=\"1.0\"?><container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\" version=\"1.0\">"
					+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
			for (Map.Entry<String, String> f : files.entrySet()) {
				put(z, f.getKey(), f.getValue());
			}
		}
		return bytes.toByteArray();
	}

	/** A TXT book: a preface, then 第一章 and 第二章, in the given charset. */
	public static File txt(File dir, String charset) throws IOException {
		File f = new File(dir, "小说.txt");
		FileOutputStream out = new FileOutputStream(f);
		out.write("序\n\n第一章 开始\n花开了。\n第二章 结束\n花落了。\n".getBytes(charset));
		out.close();
		return f;
	}

	private static void put(ZipOutputStream z, String name, String text) throws IOException {
		z.putNextEntry(new ZipEntry(name));
		z.write(text.getBytes("UTF-8"));
		z.closeEntry();
	}
}

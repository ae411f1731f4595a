package rmkj.lib.read.txt.entry;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import rmkj.lib.read.epub.entity.RMEPUBResourceProvider;
import rmkj.lib.read.itf.IRMObejctInterface;
import rmkj.lib.utils.RMFileUtil;

/**
 * A TXT book split into chapters at its heading lines ("第十二章 ...", "Chapter 3 ..."). Text before
 * the first heading is a chapter of its own. Each chapter is written as an HTML page into the
 * content cache folder, and the reader shows those pages. The file is read as UTF-8, or as GBK
 * when it isn't valid UTF-8.
 */
public class RMTXTObject implements IRMObejctInterface {
	private static final Pattern HEADING = Pattern.compile(
			"\\s*(第[0-9０-９零〇一二三四五六七八九十百千万两]+[章回节卷集部篇]|(chapter|CHAPTER|Chapter)\\s+\\d+)(\\s.*|$)");

	private final List<String> names = new ArrayList<String>();
	private final File cacheDir;

	public RMTXTObject(String path, String contentCacheDir) throws IOException {
		cacheDir = new File(contentCacheDir);
		cacheDir.mkdirs();
		List<StringBuilder> bodies = new ArrayList<StringBuilder>();
		StringBuilder body = null;
		for (String line : decode(RMFileUtil.readFileByStream(new FileInputStream(path))).split("\r\n|\r|\n")) {
			boolean heading = HEADING.matcher(line).matches();
			if (!heading && body == null && line.trim().length() == 0) {
				continue;
			}
			if (heading || body == null) {
				names.add(heading ? line.trim() : new File(path).getName().replaceFirst("\\.[^.]*$", ""));
				bodies.add(body = new StringBuilder());
			}
			if (line.trim().length() > 0) {
				body.append(heading ? "<h3>" : "<p>").append(TextUtils.htmlEncode(line.trim()))
						.append(heading ? "</h3>\n" : "</p>\n");
			}
		}
		for (int i = 0; i < bodies.size(); i++) {
			FileOutputStream out = new FileOutputStream(new File(cacheDir, getSpineFile(i)));
			try {
				out.write(("<html><head><meta charset=\"utf-8\"/></head><body>\n" + bodies.get(i) + "</body></html>")
						.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		}
	}

	private static String decode(byte[] bytes) throws IOException {
		int bom = bytes.length >= 3 && bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF ? 3 : 0;
		try {
			return Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(bytes, bom, bytes.length - bom)).toString();
		} catch (CharacterCodingException e) {
			return new String(bytes, "GBK");
		}
	}

	@Override
	public int getTotalSpine() {
		return names.size();
	}

	@Override
	public String getSpineFile(int index) {
		return index + ".html";
	}

	@Override
	public String getSpineName(int index) {
		return names.get(index);
	}

	@Override
	public RMEPUBResourceProvider getProvider() {
		return new RMEPUBResourceProvider(cacheDir);
	}
}

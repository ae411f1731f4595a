package rmkj.lib.read.epub.entity;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * An EPUB read from its zip file.
 */
public class RMEPUBZipObject extends RMEPUBObject {
	public RMEPUBZipObject(String path) throws IOException {
		super(new RMEPUBResourceProvider(new ZipFile(path)));
	}
}

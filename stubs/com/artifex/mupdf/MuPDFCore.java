package com.artifex.mupdf;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MuPDF's MuPDFCore, the native PDF engine (not served, and a renderer is not rebuilt).
 * It reads the real file with PDFBox: its page count, whether it needs a password, and its outline.
 * Pages are not rendered. The constructor throws when the file can't be read as a PDF.
 */
public class MuPDFCore {
	private int pageCount;
	private boolean needsPassword;
	private OutlineItem[] outline = new OutlineItem[0];

	public MuPDFCore(String path) throws Exception {
		try (PDDocument doc = PDDocument.load(new File(path))) {
			pageCount = doc.getNumberOfPages();
			if (doc.getDocumentCatalog().getDocumentOutline() != null) {
				List<OutlineItem> items = new ArrayList<OutlineItem>();
				addOutline(doc, doc.getDocumentCatalog().getDocumentOutline(), 0, items);
				outline = items.toArray(new OutlineItem[0]);
			}
		} catch (InvalidPasswordException e) {
			needsPassword = true;
		}
	}

	private static void addOutline(PDDocument doc, PDOutlineNode node, int level, List<OutlineItem> items)
			throws IOException {
		for (PDOutlineItem item : node.children()) {
			PDPage page = item.findDestinationPage(doc);
			items.add(new OutlineItem(level, item.getTitle(), page == null ? -1 : doc.getPages().indexOf(page)));
			addOutline(doc, item, level + 1, items);
		}
	}

	public int countPages() {
		return pageCount;
	}

	public boolean needsPassword() {
		return needsPassword;
	}

	public boolean hasOutline() {
		return outline.length > 0;
	}

	public OutlineItem[] getOutline() {
		return outline;
	}

	public void onDestroy() {
		outline = new OutlineItem[0];
	}
}

package rmkj.lib.read;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import org.readium.sdk.android.launcher.read.js.entity.OnRMEPUBJSOnClickListener;

import java.io.IOException;

import rmkj.lib.read.db.RMReadingManager;
import rmkj.lib.read.epub.entity.RMEPUBZipObject;
import rmkj.lib.read.itf.IRMObejctInterface;
import rmkj.lib.read.txt.entry.RMTXTObject;
import rmkj.lib.read.view.RMEPUBView;

/**
 * Opens a book into an RMEPUBView and publishes the open book, its document and its bookmark and
 * note store in GLOBAL_DATA for the reader's other screens.
 */
public class RMReadController {

	public static class GLOBAL_DATA {
		/** The book being read, as the app describes it. */
		public static Object BOOK_INFO;
		public static RMReadingManager dbManager;
		public static IRMObejctInterface object;
	}

	public interface OnLoadListener {
		void onLoadComplete(IRMObejctInterface object);

		void onLoadError(String message);
	}

	public interface OnPageChangeListener {
		void onPageChanged(int spine, int pageInSpine, int totalInSpine);
	}

	public interface OnSpineChangedListener {
		void onSpineChanged(int spine, int totalSpine);
	}

	public interface OnSelectionListener {
		/** rect is where the selected text is on the view, in pixels. */
		void onSelection(String text, Rect rect);
	}

	private final RMEPUBView view;

	/** The bookmarks and notes of GLOBAL_DATA.dbManager are those of bookPath and userId. */
	public RMReadController(RMEPUBView view, String bookPath, String userId) {
		this.view = view;
		GLOBAL_DATA.dbManager = new RMReadingManager(view.getContext(), bookPath, userId);
	}

	public void setOnJSClick(OnRMEPUBJSOnClickListener l) {
		view.clickListener = l;
	}

	public void setOnPageChaneListener(OnPageChangeListener l) {
		view.pageListener = l;
	}

	public void setOnSpineChangedListener(OnSpineChangedListener l) {
		view.spineListener = l;
	}

	public void setOnSelectionListener(OnSelectionListener l) {
		view.selectionListener = l;
	}

	/** Opens an EPUB (a zip); a file that isn't one, such as a DRM-wrapped or RZP file, fails to load. */
	public void loadEpubRzp(String path, OnLoadListener l) {
		load(path, null, l);
	}

	/** Opens a TXT book, its chapter pages written to contentCacheDir. */
	public void loadTxt(String path, String contentCacheDir, OnLoadListener l) {
		load(path, contentCacheDir, l);
	}

	/**
	 * The readers call this while their screen is still being built, so the book is opened in a
	 * later turn of the UI thread, when the screen exists to report to.
	 */
	private void load(final String path, final String txtCacheDir, final OnLoadListener l) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				IRMObejctInterface obj;
				try {
					obj = txtCacheDir == null ? new RMEPUBZipObject(path) : new RMTXTObject(path, txtCacheDir);
					view.init(obj, path, path);
				} catch (IOException e) {
					e.printStackTrace();
					l.onLoadError(e.toString());
					return;
				}
				GLOBAL_DATA.object = obj;
				l.onLoadComplete(obj);
			}
		});
	}
}

package rmkj.lib.read.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.readium.sdk.android.launcher.read.js.entity.OnRMEPUBJSOnClickListener;

import java.io.IOException;

import rmkj.lib.read.RMReadController;
import rmkj.lib.read.epub.entity.RMEPUBObject;
import rmkj.lib.read.epub.entity.RMEPUBResourceProvider;
import rmkj.lib.read.itf.IRMObejctInterface;
import rmkj.lib.read.search.RMSearcher;

/**
 * WebView that shows one spine file of a document at a time, styled with the reader's font size,
 * line spacing and font colour, and paged: the page script lays the file out in columns one screen
 * wide, reports the page count through jsInterface and scrolls to a page. Resources of the page
 * (images, CSS) are read through the document's provider. The position (spine, page in spine, page
 * count of the spine) is kept here; until the script has reported, a spine file ends at the page
 * asked for.
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class RMEPUBView extends WebView {
	private static final String BASE = "file:///android_book/";
	private static final String SCRIPT = "function rmGo(p){window.scrollTo(p*window.innerWidth,0);}"
			+ "window.addEventListener('load',function(){var w=window.innerWidth,h=window.innerHeight,"
			+ "d=document.documentElement,b=document.body;d.style.cssText+=';height:'+h+'px;overflow:hidden';"
			+ "b.style.cssText+=';margin:0;padding:0 16px;box-sizing:border-box;height:'+h+'px;column-width:'+(w-32)"
			+ "+'px;-webkit-column-width:'+(w-32)+'px;column-gap:32px;-webkit-column-gap:32px';"
			+ "var t=Math.max(1,Math.round(d.scrollWidth/w)),p=rmPage<0?t-1:Math.min(rmPage,t-1),"
			+ "a=rmAnchor&&document.getElementById(rmAnchor);if(a)p=Math.floor((a.getBoundingClientRect().left"
			+ "+window.scrollX)/w);rmGo(p);rmkj.onJSLoadComplete(p,t,w,h);});var rmSel;"
			+ "document.addEventListener('selectionchange',function(){clearTimeout(rmSel);rmSel=setTimeout(function(){"
			+ "var s=window.getSelection();if(s.rangeCount&&s.toString().trim()){var r=s.getRangeAt(0)"
			+ ".getBoundingClientRect();rmkj.onSelection(s.toString(),r.left,r.top,r.right,r.bottom);}},500);});";

	/** Called from the page script (on its own thread) and by subclasses that render a page themselves. */
	public class JSInterface {
		/** The spine is laid out: it shows page of total pages (width and height in CSS px, -1 when unknown). */
		@JavascriptInterface
		public void onJSLoadComplete(final int page, final int total, int width, int height) {
			ui.post(new Runnable() {
				@Override
				public void run() {
					pageInSpine = page;
					totalInSpine = total;
					firePageChanged();
				}
			});
		}

		/** Text was selected; the rectangle is in CSS px of the visible page. */
		@JavascriptInterface
		public void onSelection(final String text, final float left, final float top, final float right, final float bottom) {
			ui.post(new Runnable() {
				@Override
				public void run() {
					float d = getResources().getDisplayMetrics().density;
					if (selectionListener != null) {
						selectionListener.onSelection(text, new Rect((int) (left * d), (int) (top * d), (int) (right * d), (int) (bottom * d)));
					}
				}
			});
		}
	}

	public OnRMEPUBJSOnClickListener clickListener;
	public RMReadController.OnPageChangeListener pageListener;
	public RMReadController.OnSpineChangedListener spineListener;
	public RMReadController.OnSelectionListener selectionListener;
	protected JSInterface jsInterface = new JSInterface();

	private final Handler ui = new Handler(Looper.getMainLooper());
	private final GestureDetector gestures;
	private IRMObejctInterface object;
	private RMEPUBResourceProvider provider;
	private int spine;
	private int pageInSpine;
	private int totalInSpine = 1;
	private int requestedPage;
	private String anchor;
	private int fontSize = 100;
	private int lineSpace = 150;
	private String fontColor = "#000000";
	private String searchText;
	private int searchSpine = -1;
	private int searchIndex;
	private boolean loadFailed;

	public RMEPUBView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(jsInterface, "rmkj");
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				if (provider == null || !url.startsWith(BASE)) {
					return null;
				}
				String path = Uri.decode(url.substring(BASE.length()).split("[?#]")[0]);
				try {
					return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(
							MimeTypeMap.getFileExtensionFromUrl(url)), null, provider.getSpineContent(path));
				} catch (IOException e) {
					return null;
				}
			}
		});
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (clickListener != null) {
					clickListener.onNoneClick(e.getX(), e.getY());
				}
				return false;
			}
		});
	}

	/**
	 * Shows obj from now on, read through its own provider (bookPath and key name the book).
	 */
	public void init(IRMObejctInterface obj, String bookPath, String key) throws IOException {
		object = obj;
		provider = obj.getProvider();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestures.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	/**
	 * Opens a spine file at a page (-1 for its last page) or at the element with the id anchor.
	 */
	public void showSpine(int index, int page, String anchor) {
		if (object == null) {
			return;
		}
		int oldSpine = spine, oldPage = pageInSpine, oldTotal = totalInSpine;
		spine = Math.max(0, Math.min(index, object.getTotalSpine() - 1));
		requestedPage = page;
		pageInSpine = Math.max(page, 0);
		totalInSpine = pageInSpine + 1;
		this.anchor = anchor;
		loadFailed = false;
		doLoadSpine(spine, object, provider);
		if (loadFailed) {
			spine = oldSpine;
			pageInSpine = oldPage;
			totalInSpine = oldTotal;
			return;
		}
		if (spineListener != null) {
			spineListener.onSpineChanged(spine, object.getTotalSpine());
		}
		firePageChanged();
	}

	/** Loads the spine file's HTML with the reader's style and the page script. */
	protected void doLoadSpine(int index, IRMObejctInterface obj, RMEPUBResourceProvider provider) {
		try {
			String html = RMSearcher.readSpine(obj, index);
			if (searchText != null && index == searchSpine) {
				html = RMSearcher.markHits(html, searchText, searchIndex);
			}
			String head = "<style>html{font-size:" + fontSize + "%!important}body,body *{color:" + fontColor
					+ "!important;background-color:transparent!important;line-height:" + lineSpace
					+ "%!important}img{max-width:100%;max-height:95vh}.rmhl{background-color:#ffe066!important}"
					+ "#rmcur{background-color:#ff9900!important}</style><script>var rmPage=" + requestedPage
					+ ",rmAnchor=" + (anchor == null ? "null" : "'" + anchor.replace("'", "") + "'") + ";" + SCRIPT
					+ "</script>";
			int at = html.indexOf("</head>");
			html = at < 0 ? head + html : html.substring(0, at) + head + html.substring(at);
			String file = obj.getSpineFile(index);
			loadDataWithBaseURL(BASE + (file.startsWith("/") ? file.substring(1) : file), html, "text/html", "utf-8", null);
		} catch (IOException e) {
			loadFailed = true;
			e.printStackTrace();
		}
	}

	private void firePageChanged() {
		if (pageListener != null) {
			pageListener.onPageChanged(spine, pageInSpine, totalInSpine);
		}
	}

	private void goPage(int page) {
		pageInSpine = page;
		evaluateJavascript("rmGo(" + page + ")", null);
		firePageChanged();
	}

	public boolean hasNextPage() {
		return object != null && (pageInSpine + 1 < totalInSpine || spine + 1 < object.getTotalSpine());
	}

	/** Turns to the next page, into the next spine file after a file's last page; false at the end. */
	public boolean nextPage() {
		if (!hasNextPage()) {
			return false;
		}
		if (pageInSpine + 1 < totalInSpine) {
			goPage(pageInSpine + 1);
		} else {
			showSpine(spine + 1, 0, null);
		}
		return true;
	}

	/** Turns to the previous page, the last of the previous spine file from a file's first; false at the start. */
	public boolean prevPage() {
		if (object == null || (pageInSpine == 0 && spine == 0)) {
			return false;
		}
		if (pageInSpine > 0) {
			goPage(pageInSpine - 1);
		} else {
			showSpine(spine - 1, -1, null);
		}
		return true;
	}

	public int getSpineIndex() {
		return spine;
	}

	public int getPageInSpine() {
		return pageInSpine;
	}

	public int getTotalInSpine() {
		return totalInSpine;
	}

	public String getBookAuthor() {
		return object instanceof RMEPUBObject ? ((RMEPUBObject) object).getAuthor() : null;
	}

	private void restyle() {
		if (object != null) {
			showSpine(spine, pageInSpine, null);
		}
	}

	public void setWebViewFontSize(int fontSize, boolean apply) {
		this.fontSize = fontSize;
		if (apply) {
			restyle();
		}
	}

	public void setWebViewLineSpace(int lineSpace, boolean apply) {
		this.lineSpace = lineSpace;
		if (apply) {
			restyle();
		}
	}

	public void setWebViewFontColor(String webColor, boolean apply) {
		this.fontColor = webColor;
		if (apply) {
			restyle();
		}
	}

	/** The keyword whose hits showSearchItem marks. */
	public void setSearchText(String keyword) {
		searchText = keyword;
	}

	/** Shows the page of the hit of rank indexInSpine in the spine file, with all its hits marked. */
	public void showSearchItem(int spineIndex, int indexInSpine) {
		searchSpine = spineIndex;
		searchIndex = indexInSpine;
		showSpine(spineIndex, 0, "rmcur");
	}

	private int hitCount(int index) {
		try {
			return RMSearcher.search(RMSearcher.readSpine(object, index), index, searchText).size();
		} catch (IOException e) {
			return 0;
		}
	}

	/** Moves to the next hit, in this spine file or a later one; stays at the last hit. */
	public void showNextSearchItem() {
		int i = searchSpine;
		int next = searchIndex + 1;
		while (i < object.getTotalSpine() && next >= hitCount(i)) {
			i++;
			next = 0;
		}
		if (i < object.getTotalSpine()) {
			showSearchItem(i, next);
		}
	}

	/** Moves to the previous hit, in this spine file or an earlier one; stays at the first hit. */
	public void showPrevSearchItem() {
		int i = searchSpine;
		int prev = searchIndex - 1;
		while (prev < 0 && --i >= 0) {
			prev = hitCount(i) - 1;
		}
		if (prev >= 0) {
			showSearchItem(i, prev);
		}
	}
}

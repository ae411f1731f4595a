package rmkj.lib.read.search;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rmkj.lib.read.RMReadController;
import rmkj.lib.read.itf.IRMObejctInterface;
import rmkj.lib.read.util.RMUtilFileStream;

/**
 * Full-text search of the open document (RMReadController.GLOBAL_DATA.object). A hit is an
 * occurrence of the keyword inside one text run of a spine file's body, so the same hits can be
 * counted here and marked in the page the reader shows.
 */
public class RMSearcher {
	public interface OnRMSearchListener {
		/** Called on the UI thread once the whole document is searched, with all its hits in order. */
		void onSearchItemComplete(int count, String keyword, List<RMSearchSesultItem> searchResults);
	}

	private static final Pattern TEXT_RUN = Pattern.compile(">([^<]+)");
	private static final Pattern ENTITY = Pattern.compile("&#?\\w+;");
	private volatile boolean cancelled;
	private volatile int generation;

	public void searchFile(final String keyword, final OnRMSearchListener listener) {
		cancelled = false;
		final int gen = ++generation;
		final IRMObejctInterface obj = RMReadController.GLOBAL_DATA.object;
		final Handler ui = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final List<RMSearchSesultItem> hits = new ArrayList<RMSearchSesultItem>();
				for (int i = 0; keyword.length() > 0 && i < obj.getTotalSpine() && !cancelled && gen == generation; i++) {
					try {
						hits.addAll(search(readSpine(obj, i), i, keyword));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				ui.post(new Runnable() {
					@Override
					public void run() {
						if (!cancelled && gen == generation) {
							listener.onSearchItemComplete(hits.size(), keyword, hits);
						}
					}
				});
			}
		}.start();
	}

	public void cancelSearch() {
		cancelled = true;
	}

	public static String readSpine(IRMObejctInterface obj, int index) throws IOException {
		return RMUtilFileStream.getTextFromFile(obj.getProvider().getSpineContent(obj.getSpineFile(index)), "utf-8");
	}

	private static int bodyStart(String html) {
		return Math.max(0, html.indexOf("<body"));
	}

	/** The hits of keyword in a spine file's HTML, each with about 20 characters of text either side. */
	public static List<RMSearchSesultItem> search(String html, int spine, String keyword) {
		List<RMSearchSesultItem> hits = new ArrayList<RMSearchSesultItem>();
		Matcher m = TEXT_RUN.matcher(html).region(bodyStart(html), html.length());
		while (m.find()) {
			int[] rawAt = new int[m.group(1).length() + 1];
			String text = shown(m.group(1), rawAt);
			for (int at = text.indexOf(keyword); at >= 0; at = text.indexOf(keyword, at + keyword.length())) {
				RMSearchSesultItem item = new RMSearchSesultItem();
				item.spineIndex = spine;
				item.indexInSpine = hits.size();
				item.keyword = keyword;
				item.keywordIndex = m.start(1) + rawAt[at];
				item.context = text.substring(Math.max(0, at - 20), Math.min(text.length(), at + keyword.length() + 20)).trim();
				hits.add(item);
			}
		}
		return hits;
	}

	/**
	 * A text run as the reader shows it, its HTML entities decoded. rawAt[i] is where
	 * shown character i starts in the run, and rawAt[length] is the run's end.
	 */
	private static String shown(String run, int[] rawAt) {
		StringBuilder text = new StringBuilder();
		Matcher e = ENTITY.matcher(run);
		int copied = 0;
		for (boolean found = e.find(); ; found = e.find()) {
			for (int stop = found ? e.start() : run.length(); copied < stop; copied++) {
				rawAt[text.length()] = copied;
				text.append(run.charAt(copied));
			}
			if (!found) {
				break;
			}
			for (char c : Html.fromHtml(e.group()).toString().toCharArray()) {
				rawAt[text.length()] = copied;
				text.append(c);
			}
			copied = e.end();
		}
		rawAt[text.length()] = run.length();
		return text.toString();
	}

	/**
	 * Wraps each hit of keyword in a span of class "rmhl"; the hit of rank current also gets the id
	 * "rmcur".
	 */
	public static String markHits(String html, String keyword, int current) {
		StringBuilder out = new StringBuilder();
		Matcher m = TEXT_RUN.matcher(html).region(bodyStart(html), html.length());
		int copied = 0;
		int rank = 0;
		while (m.find()) {
			String run = m.group(1);
			int[] rawAt = new int[run.length() + 1];
			String text = shown(run, rawAt);
			out.append(html, copied, m.start(1));
			int from = 0;
			for (int at = text.indexOf(keyword); at >= 0; at = text.indexOf(keyword, from)) {
				out.append(run, rawAt[from], rawAt[at]).append(rank++ == current ? "<span class=\"rmhl\" id=\"rmcur\">" : "<span class=\"rmhl\">")
						.append(run, rawAt[at], rawAt[at + keyword.length()]).append("</span>");
				from = at + keyword.length();
			}
			out.append(run, rawAt[from], run.length());
			copied = m.end(1);
		}
		return out.append(html, copied, html.length()).toString();
	}
}

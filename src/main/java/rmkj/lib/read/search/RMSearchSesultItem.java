package rmkj.lib.read.search;

import org.readium.sdk.android.launcher.read.search.YzSearchSesultItem;

/**
 * One hit of a search in the rmkj reader: the Yz reader's search item (spineIndex, indexInSpine as
 * the hit's rank within its spine file, keyword, context with the keyword highlighted).
 */
public class RMSearchSesultItem extends YzSearchSesultItem {
	private static final long serialVersionUID = 1L;
}

package org.readium.sdk.android.launcher.read.search;

import android.text.Html;
import android.text.Spanned;

import java.io.Serializable;

/**
 * 搜索结果的子项.
 */
public class YzSearchSesultItem implements Serializable {
	
	/** serialVersionUID. */
	private static final long serialVersionUID = 6816774553708156145L; 
	
	/** spine index. */
	public int spineIndex;
	
	/** index in spine. */
	public int indexInSpine;
	
	/** context. */
	public String context="";
	
	/** the keyword. */
	public String keyword="";
	
	/** The index of the keyword. */
	public int keywordIndex;
	
	/** The position in the chapter. */
	public float percent;
	
	/** Context as HTML with the keyword highlighted in red. */
	public Spanned getContext() {
		if (this.context == null){
			return Html.fromHtml("");
		}
		// Wraps every occurrence, e.g. "a cat" with keyword "cat" becomes "a <font
		// color='red'>cat</font>". Markup in context is parsed too.
		return Html.fromHtml(this.context.replace(this.keyword, "<font color='red'>" + this.keyword + "</font>"));
	}
}

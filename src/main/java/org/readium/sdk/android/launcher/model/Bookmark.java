package org.readium.sdk.android.launcher.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place in the book: the spine item's idref and a CFI inside it. Stored as JSON in the reading
 * progress and in bookmarks.
 */
public class Bookmark {

    private static final String KEY_IDREF = "idref";
    private static final String KEY_CFI = "contentCFI";

    private final String idref;
    private final String contentCfi;

    public Bookmark(String idref, String contentCfi) {
        this.idref = idref;
        this.contentCfi = contentCfi;
    }

    public static Bookmark fromJSON(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        return new Bookmark(o.getString(KEY_IDREF), o.optString(KEY_CFI, ""));
    }

    public String toJSON() {
        try {
            return new JSONObject().put(KEY_IDREF, idref).put(KEY_CFI, contentCfi).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getIdref() {
        return idref;
    }

    public String getContentCfi() {
        return contentCfi;
    }
}

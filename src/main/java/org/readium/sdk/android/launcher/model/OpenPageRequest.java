package org.readium.sdk.android.launcher.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which page the reader is to open: a spine item's idref with a CFI inside it, or a content
 * href taken from the table of contents together with the href of the document it came from.
 */
public class OpenPageRequest {

    private final String idref;
    private final String elementCfi;
    private final String contentRefUrl;
    private final String sourceFileHref;

    private OpenPageRequest(String idref, String elementCfi, String contentRefUrl, String sourceFileHref) {
        this.idref = idref;
        this.elementCfi = elementCfi;
        this.contentRefUrl = contentRefUrl;
        this.sourceFileHref = sourceFileHref;
    }

    public static OpenPageRequest fromIdrefAndCfi(String idref, String elementCfi) {
        return new OpenPageRequest(idref, elementCfi, null, null);
    }

    public static OpenPageRequest fromContentUrl(String contentRefUrl, String sourceFileHref) {
        return new OpenPageRequest(null, null, contentRefUrl, sourceFileHref);
    }

    public static OpenPageRequest fromJSON(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        return new OpenPageRequest(o.optString("idref", null), o.optString("elementCfi", null),
                o.optString("contentRefUrl", null), o.optString("sourceFileHref", null));
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("idref", idref).put("elementCfi", elementCfi)
                .put("contentRefUrl", contentRefUrl).put("sourceFileHref", sourceFileHref);
    }

    public String getIdref() {
        return idref;
    }

    public String getElementCfi() {
        return elementCfi;
    }

    public String getContentRefUrl() {
        return contentRefUrl;
    }

    public String getSourceFileHref() {
        return sourceFileHref;
    }
}

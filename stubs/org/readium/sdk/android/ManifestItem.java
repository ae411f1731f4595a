// Stand-in for the Readium SDK's ManifestItem (JNI-backed in the SDK): one <item> of the OPF
// manifest, its href relative to the package (OPF) folder.
package org.readium.sdk.android;

public class ManifestItem {

    private final String id;
    private final String href;
    private final String mediaType;

    ManifestItem(String id, String href, String mediaType) {
        this.id = id;
        this.href = href;
        this.mediaType = mediaType;
    }

    public String getId() {
        return id;
    }

    public String getHref() {
        return href;
    }

    public String getMediaType() {
        return mediaType;
    }
}

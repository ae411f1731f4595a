// Stand-in for the Readium SDK's EPub3 (a JNI entry point over the native libepub3, not served
// by any registry): opens the EPUB file with java.util.zip and parses it in Java (see Container).
package org.readium.sdk.android;

public class EPub3 {

    private EPub3() {
    }

    /**
     * Returns the opened book, or null when the file is missing or is not a readable EPUB.
     */
    public static Container openBook(String path) {
        try {
            return new Container(path);
        } catch (Exception e) {
            return null;
        }
    }
}

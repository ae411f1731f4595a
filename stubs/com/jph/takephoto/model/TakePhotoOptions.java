// Stand-in for the TakePhoto library (com.jph.takephoto), not served by any registry: picks a
// picture from the camera or the gallery through Android intents and hands back the saved file.
package com.jph.takephoto.model;

/** Kept for the callers: the system gallery is always used and pictures are not rotated. */
public class TakePhotoOptions {

    public static class Builder {
        private final TakePhotoOptions options = new TakePhotoOptions();

        public Builder setWithOwnGallery(boolean withOwnGallery) {
            return this;
        }

        public Builder setCorrectImage(boolean correctImage) {
            return this;
        }

        public TakePhotoOptions create() {
            return options;
        }
    }
}

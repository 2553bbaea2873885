// Stand-in for yancy ImageSelector (com.yancy.imageselector, not served here): only the members the app calls, written from its callers.
package com.yancy.imageselector;

import java.io.Serializable;

public class ImageConfig implements Serializable {

    final ImageLoader imageLoader;
    boolean mutiSelect = true;
    int maxSize = 9;

    private ImageConfig(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public static class Builder {

        private final ImageConfig config;

        public Builder(ImageLoader imageLoader) {
            config = new ImageConfig(imageLoader);
        }

        public Builder singleSelect() {
            config.mutiSelect = false;
            return this;
        }

        public Builder mutiSelect() {
            config.mutiSelect = true;
            return this;
        }

        public Builder mutiSelectMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        /** Where the library's camera saves its shots; the stand-in takes none, so it is unused. */
        public Builder filePath(String filePath) {
            return this;
        }

        public ImageConfig build() {
            return config;
        }
    }
}

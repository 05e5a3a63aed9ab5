// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.android.widget;

/**
 * A loader of images under a path prefix (a cache directory or a URL root). The app's lists create one
 * and keep nothing of it.
 */
public class AsyncBitmapLoader {

    private final String pathPrefix;

    public AsyncBitmapLoader(String pathPrefix) {
        this.pathPrefix = pathPrefix;
    }
}

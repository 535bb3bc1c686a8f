package com.cylanex.sdk.core.image;

/**
 * What ImageManagerImpl shows while an image loads and when it fails: drawable ids, 0 for none.
 */
public class ImageOptions {
    /**
     * Both ids are fixed at construction, so one instance can be shared between loads.
     */
    private final int loadingDrawableId;
    private final int failureDrawableId;

    public ImageOptions(int loadingDrawableId, int failureDrawableId) {
        this.loadingDrawableId = loadingDrawableId;
        this.failureDrawableId = failureDrawableId;
    }

    /**
     * 0 means no drawable is shown while loading.
     */
    public int getLoadingDrawableId() {
        return loadingDrawableId;
    }

    public int getFailureDrawableId() {
        return failureDrawableId;
    }
}

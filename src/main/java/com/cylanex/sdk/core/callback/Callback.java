package com.cylanex.sdk.core.callback;

/**
 * Holder of the callback types used by the SDK. Results of a request reach onSuccess, onError and
 * onCancelled on the main thread; PrepareCallback.prepare runs on a worker thread first.
 */
public interface Callback {

    /**
     * A one-shot result. It may be called on a worker thread.
     */
    interface Callable<T> {
        void call(T result);
    }

    interface CommonCallback<T> {
        void onSuccess(T result);

        /**
         * @param isOnCallback true when the error was thrown by the success callback itself
         */
        void onError(Throwable ex, boolean isOnCallback);

        /**
         * For example, a load overtaken by a newer request.
         */
        void onCancelled(CancelledException cex);
    }

    /**
     * prepare turns the raw data into the result on a worker thread; the result is then handed to
     * onSuccess on the main thread.
     */
    interface PrepareCallback<P, R> extends CommonCallback<R> {
        /**
         * The raw data type P and the result type R may differ.
         */
        R prepare(P rawData) throws Throwable;
    }

    /**
     * Unchecked, so it can be created and handed to onCancelled without a throws clause.
     */
    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}

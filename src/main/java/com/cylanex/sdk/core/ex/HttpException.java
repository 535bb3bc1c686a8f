package com.cylanex.sdk.core.ex;

/**
 * A request that failed at the HTTP level. The message is shown to the user; the result is the
 * response body, which may still carry a JSON code and msg.
 */
public class HttpException extends Exception {
    /**
     * The HTTP status code of the failed response.
     */
    private final int code;
    /**
     * Set after construction and possibly never set; getResult covers that.
     */
    private String result;

    public HttpException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Never null: an empty body gives "".
     */
    public String getResult() {
        return result == null ? "" : result;
    }
}

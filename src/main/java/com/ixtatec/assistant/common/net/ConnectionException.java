package com.ixtatec.assistant.common.net;

public final class ConnectionException extends Exception{

    private static final long serialVersionUID = 4658308128254827562L;

    private String mRedirectionUrl;
    private int mStatusCode = -1;

    public ConnectionException() {

    }

    /**
     * @param msg
     *            The message returned from the exception.
     */
    public ConnectionException(final String msg) {
        super(msg);
    }

    /**
     * @param detailMessage
     *            The message returned from the exception.
     * @param statusCode
     *            The status code.
     */
    public ConnectionException(final String detailMessage, final int statusCode) {
        super(detailMessage);
        mStatusCode = statusCode;
    }

    /**
     * @param detailMessage
     *            A detailed message of the exception.
     * @param redirectionUrl
     *            The redirection URL.
     */
    public ConnectionException(final String detailMessage, final String redirectionUrl) {
        super(detailMessage);
        mRedirectionUrl = redirectionUrl;
        mStatusCode = 301;
    }

    /**
     * @param msg
     *            The message returned from the exception.
     * @param cause
     *            The throwable object.
     */
    public ConnectionException(final String msg, final Throwable cause) {
        super(msg, cause);
    }

    /**
     * @param throwable
     *            The throwable object.
     */
    public ConnectionException(final Throwable throwable) {
        super(throwable);
    }

    /**
     * @return The redirection URL.
     */
    public String getRedirectionUrl() {
        return mRedirectionUrl;
    }

    /**
     * @return The status code.
     */
    public int getStatusCode() {
        return mStatusCode;
    }

}

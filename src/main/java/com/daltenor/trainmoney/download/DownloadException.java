package com.daltenor.trainmoney.download;

/**
 * A failed download attempt; the code is an HTTP status or one of the DownloadCode.ERROR_* values.
 */
public class DownloadException extends Exception {

    private final int code;

    /**
     * The message is kept apart from the code; getMessage does not include it.
     */
    public DownloadException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

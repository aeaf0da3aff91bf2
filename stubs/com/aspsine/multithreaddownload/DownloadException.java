// Replacement for the unserved multithread download library: a failed download.
package com.aspsine.multithreaddownload;

public class DownloadException extends Exception {

    public DownloadException(String message) {
        super(message);
    }

    public DownloadException(Throwable cause) {
        super(cause);
    }
}

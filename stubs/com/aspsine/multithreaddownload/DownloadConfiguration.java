// Replacement for the unserved multithread download library: worker thread counts.
package com.aspsine.multithreaddownload;

public class DownloadConfiguration {

    int maxThreadNum = 1;
    int threadNum = 1;

    public void setMaxThreadNum(int maxThreadNum) {
        this.maxThreadNum = maxThreadNum;
    }

    public void setThreadNum(int threadNum) {
        this.threadNum = threadNum;
    }
}

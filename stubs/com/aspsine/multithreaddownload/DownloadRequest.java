// Replacement for the unserved multithread download library: what to fetch and where to put it.
package com.aspsine.multithreaddownload;

import java.io.File;

/**
 * Carries the file name, source URI and target folder that DownloadManager's task reads.
 */
public class DownloadRequest {

    final String name;
    final String uri;
    final File folder;

    private DownloadRequest(Builder builder) {
        name = builder.name;
        uri = builder.uri;
        folder = builder.folder;
    }

    public static class Builder {
        private String name;
        private String uri;
        private File folder;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder setFolder(File folder) {
            this.folder = folder;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}

/*
 * Abstracts the sink a download writes into: sequential writes, positioning via seek and
 * setLength, flushing with sync, then close.
 */
package com.aspsine.multithreaddownload.stream;

import java.io.IOException;

public interface FileDownloadOutputStream {

    void write(byte[] b, int offset, int length) throws IOException;

    void seek(long offset) throws IOException, IllegalAccessException;

    void setLength(long newLength) throws IOException, IllegalAccessException;

    void sync() throws IOException;

    void close() throws IOException;
}

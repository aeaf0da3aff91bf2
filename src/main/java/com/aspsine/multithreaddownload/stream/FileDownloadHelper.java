/*
 * Factory contract: open a download output stream for a file, and report whether seeking works.
 */
package com.aspsine.multithreaddownload.stream;

import java.io.File;
import java.io.FileNotFoundException;

public class FileDownloadHelper {

    public interface OutputStreamCreator {
        FileDownloadOutputStream create(File file) throws FileNotFoundException;

        boolean supportSeek();
    }
}

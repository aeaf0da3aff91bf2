package com.obnedor.server.websocket.util;

import android.support.annotation.Nullable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TextUtilSuper {
    /**
     * Returns true if the string is null, 0-length or the text "null".
     *
     * @param str the string to be examined
     * @return true if str is null, zero length or equal to "null"
     */
    public static boolean isEmpty(@Nullable CharSequence str) {
        // Only a String equal to "null" counts as empty. A StringBuilder holding "null" does not.
        if (str == null || str.length() == 0 || str.equals("null"))
            return true;
        else
            return false;
    }
    /**
     * Writes the bytes of content, in the default charset, over any content at path. The File is
     * returned even when the write failed.
     */
    public static File getFileFromBytes(String content, String path){
        File file = null;
        BufferedOutputStream stream = null;
        byte[] b = content.getBytes();

        try {
            file = new File(path);
            FileOutputStream fstream = new FileOutputStream(file);
            stream = new BufferedOutputStream(fstream);
            stream.write(b);
        }  catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return file;
    }
}

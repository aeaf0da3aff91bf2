/*
 * Filesystem helpers for recursive deletion, plus two writers that create missing parent folders
 * before copying a stream or writing lines.
 */
package com.obnedor.server.common;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FileUtils {

    /**
     * Deletes a file or a folder with everything in it; true when nothing is left.
     */
    public static boolean deleteFile(String path) {
        return delete(new File(path));
    }

    /**
     * Deletion is depth-first: children go before their folder, because File.delete fails on a
     * non-empty directory. Child results are ignored, and the final check reports success once the
     * path is gone, so a path that never existed also yields true.
     */
    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }

    public static void writeFile(File file, InputStream in) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Try-with-resources closes both streams, including the caller's input, and any
        // IOException reaches the caller. An existing file is overwritten.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }

    public static void writeFile(String path, List<String> lines) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Writes in the platform default charset with the platform line separator. IOException is
        // printed, not rethrown, so the method returns normally even when the write failed.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            for (String line : lines) {
                writer.write(line);
                writer.newLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Reads or writes a whole file as one byte array, closing the stream in finally even when the read
 * or write throws.
 */
package com.evnofen.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    public static byte[] getBytesFromFile(File file) throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            // The array is sized from file.length(); readFully throws EOFException if the file
            // holds fewer bytes when read.
            byte[] bytes = new byte[(int) file.length()];
            in.readFully(bytes);
            return bytes;
        } finally {
            in.close();
        }
    }

    public static void writeBytesToFile(File file, byte[] bytes) throws IOException {
        // Creates the file or truncates an existing one.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}

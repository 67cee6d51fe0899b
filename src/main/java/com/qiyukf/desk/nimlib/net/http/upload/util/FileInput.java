package com.qiyukf.desk.nimlib.net.http.upload.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads chunks of the file to upload.
 */
public class FileInput {

    private final File file;

    public FileInput(File file) {
        this.file = file;
    }

    public byte[] read(long offset, int size) throws IOException {
        byte[] data = new byte[size];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(offset);
            in.readFully(data);
        }
        return data;
    }
}

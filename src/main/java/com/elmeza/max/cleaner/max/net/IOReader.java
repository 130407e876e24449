package com.elmeza.max.cleaner.max.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class IOReader {
    /**
     * Reads the whole stream into memory and closes it, also when a read fails. Returns null on any
     * I/O error. Decodes with the platform default charset.
     */
    public static String readInputStream(InputStream inStream) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.close();
            inStream.close();
            byte[] data = outputStream.toByteArray();
            return new String(data);
        } catch (Exception ex) {
            try {
                inStream.close();
            } catch (Exception e) {
            }
            return null;
        }
    }
}

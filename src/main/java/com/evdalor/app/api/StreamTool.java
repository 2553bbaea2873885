/*
 * Reads an input stream to its end into a byte array, in chunks of up to 1024 bytes.
 */
package com.evdalor.app.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamTool {

    public static byte[] readInputStream(InputStream inputStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        byte[] data = bos.toByteArray();

        bos.close();
        // The caller's stream is closed here, so it cannot be read again after this returns.
        inputStream.close();
        return data;
    }
}

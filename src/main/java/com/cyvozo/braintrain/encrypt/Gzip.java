/*
 * Compresses bytes to GZIP and decompresses GZIP bytes back into text, entirely in memory.
 */
package com.cyvozo.braintrain.encrypt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Gzip {
    /**
     * 压缩数据
     *
     * @param data 要压缩的数据
     * @return 压缩后的数据
     * @throws IOException
     */
    public static byte[] zip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream zipOut = new GZIPOutputStream(bos);
        zipOut.write(data);
        // Closing the GZIP stream writes its trailer. Reading bos before this point would give
        // incomplete output.
        zipOut.close();
        bos.close();
        data = bos.toByteArray();
        return data;
    }

    /**
     * 解压缩数据
     *
     * @param data 要解压的数据
     * @return 解压后的数据
     * @throws IOException
     */
    public static String  unZip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        GZIPInputStream zipIn = new GZIPInputStream(bis);
        byte[] buf = new byte[1024]; //缓存数组
        int num = -1;
        // Each read returns at most 1024 bytes, and the loop runs until read reports end of stream
        // with -1.
        while ((num = zipIn.read(buf)) != -1) {
            bos.write(buf, 0, num);
        }
        bos.flush();
        bos.close();
        zipIn.close();
        bis.close();
        // The bytes are decoded into text with the platform default charset.
        return new String(bos.toString());
    }
}

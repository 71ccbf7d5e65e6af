/*
 * Reads a whole file into memory through an 8 KB buffer.
 */
package com.landatra.hnrenshe.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

    //读取文件为字节数组，读取失败返回null
    public static byte[] file2byte(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 only at end of file; a chunk may be shorter than the buffer, so only
            // its first n bytes are copied.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // in stays null when opening failed, so there is nothing to close; a close error is
            // ignored because the result is already decided.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

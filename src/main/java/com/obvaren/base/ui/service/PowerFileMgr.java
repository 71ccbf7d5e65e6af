/*
 * Gives page script file access by full path: an existence check, reading as UTF-8 text or Base64,
 * writing, appending, deleting, and handing a file to the platform to open. Writers first call
 * ensureParentDirs so missing folders on the path are created from the top down, then turn the
 * string into bytes (UTF-8 or Base64-decoded) before writing. Readers and writers catch every
 * exception and log it, so script callers get an empty string or nothing instead of an error.
 */
package com.obvaren.base.ui.service;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.platform.app.core.service.BaseService;
import lib.power.common.module.tools.file.FileIntents;
import com.platform.app.core.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/**
 * 文件读写类.
 *
 */
public class PowerFileMgr extends BaseService {
    /**
     * 返回true，如果文件存在。
     * path 完整文件路径
     *
     */
    @JavascriptInterface
    public boolean isFileExistByPath(int windowId, String path) {
        return new File(path).exists();
    }

    /**
     * 读取文件内容
     *
     */
    @JavascriptInterface
    public String readFile(int windowId, String path) {
        // Sizes the buffer from file.length() and decodes it as UTF-8, so a missing, unreadable or
        // empty file all come back as the empty string.
        try {
            File file = new File(path);
            FileInputStream inputStream = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, "UTF-8");
        } catch (Exception e) {
            LogUtil.printException(e);
            return "";
        }

    }

    /**
     * 读取文件并以base64返回
     *
     */
    @JavascriptInterface
    public String readBase64File(int windowId, String path) {

        try {
            return encodeFileBase64(path);
        } catch (Exception e) {
            LogUtil.printException(e);
            return "";
        }

    }

    /**
     * 命令平台直接打开文件
     *
     */
    @JavascriptInterface
    public void shellOpen(int windowId, String path) {
        LogUtil.debug("shellOpen", "filePath" + path);
        // Starts the intent from the activity of the calling window; unlike the other calls, there
        // is no exception handling here.
        getActivity(windowId).startActivity(FileIntents.getOpenFileIntent(path));
    }

    /**
     * 删除指定文件
     *
     */
    @JavascriptInterface
    public void removeFile(int windowId, String path) {

        try {
            // The boolean result of delete is dropped, so script cannot tell whether a file was
            // removed.
            new File(path).delete();
        } catch (Exception e) {
            LogUtil.printException(e);
        }

    }

    // 逐级创建路径中的父目录
    public static void ensureParentDirs(String path) {
        // Walks the path one separator at a time from the root down, so each mkdir only has to
        // create a single level. For "/a/b/c.txt" it checks "/", then "/a/", then "/a/b/"; the
        // last part, c.txt, is never created. A path with no separator does nothing.
        int pos = path.indexOf(File.separator);
        while (pos >= 0) {
            pos++;
            String name = path.substring(0, pos);
            File file = new File(name);
            if (!file.isDirectory())
                file.mkdir();
            pos = path.indexOf(File.separator, pos);
        }
    }

    /**
     * 将新的数据追加到文件末部。
     *
     */
    @JavascriptInterface
    public void appendFile(int windowId, String path, String data) {
        ensureParentDirs(path);
        try {
            byte[] content = data.getBytes("utf-8");

            // Mode "rw" creates the file when it is missing; the length is then zero, so the seek
            // below stays at the start and the append acts as a plain write.
            RandomAccessFile randomFile = new RandomAccessFile(path, "rw");
            try {
                // 文件长度，字节数
                long fileLength = randomFile.length();
                // 将写文件指针移到文件尾。
                randomFile.seek(fileLength);
                randomFile.write(content);
            } finally {
                randomFile.close();
            }
        } catch (Exception e) {
            LogUtil.printException(e);
        }

    }

    /**
     * 存content写入文件
     *
     */
    @JavascriptInterface
    public void writeFile(int windowId, String path, String data) {
        ensureParentDirs(path);
        try {
            byte[] content = data.getBytes("utf-8");
            File f = new File(path);
            // Deleting first makes the write replace any old content rather than leave old
            // trailing bytes behind.
            f.delete();
            f.createNewFile();
            FileOutputStream fileout = new FileOutputStream(path);
            try {
                fileout.write(content);
                fileout.flush();
            } finally {
                fileout.close();
            }
        } catch (Exception e) {
            LogUtil.printException(e);
        }
    }

    /**
     * 存byte写入文件
     *
     */
    @JavascriptInterface
    public void writeBase64File(int windowId, String path, String data) {
        LogUtil.debug("writeBase64File", "filePath:" + path);
        LogUtil.verbose("writeBase64File", "strData:" + data);
        ensureParentDirs(path);
        try {
            // Input must be Base64 text; a decode failure throws IllegalArgumentException before
            // any stream is opened, so the catch logs it and no file is written.
            byte[] content = Base64.decode(data, Base64.NO_WRAP);
            FileOutputStream fileout = new FileOutputStream(path);
            try {
                fileout.write(content);
                fileout.flush();
            } finally {
                fileout.close();
            }
        } catch (Exception e) {
            LogUtil.printException(e);
        }

    }

    /**
     * Shared by readBase64File; it throws instead of catching, so the caller decides on the
     * fallback. Base64.DEFAULT breaks the output into lines, unlike the NO_WRAP flag that
     * writeBase64File decodes with.
     */
    public static String encodeFileBase64(String path) throws Exception {
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }
}

package sdk.core.base.module.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts a zip file into the folder that holds it.
 */
public class ZipUtil {

    /**
     * @param zipPath the zip file; its entries are written next to it, keeping their folders
     * @throws IOException when the file cannot be read, an entry would land outside the folder,
     *                     or a file cannot be written
     */
    public static void unzip(String zipPath) throws IOException {
        File zipFile = new File(zipPath);
        File targetDir = zipFile.getAbsoluteFile().getParentFile();
        String targetRoot = targetDir.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];

        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(targetDir, entry.getName());
                // 防止条目名中的 "../" 写到目标目录之外
                if (!out.getCanonicalPath().startsWith(targetRoot)) {
                    throw new IOException("zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!out.isDirectory() && !out.mkdirs()) {
                        throw new IOException("cannot create folder " + out);
                    }
                    continue;
                }
                File parent = out.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("cannot create folder " + parent);
                }
                try (InputStream in = zip.getInputStream(entry);
                     OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}

package no.dravivio.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the common library.
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * Copy the content of one file to another, replacing what the target held.
     * @param from the file to read
     * @param to the file to write
     * @throws IOException when a file cannot be read or written
     */
    public static void copyFile(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from);
             OutputStream out = new FileOutputStream(to, false)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
        }
    }
}

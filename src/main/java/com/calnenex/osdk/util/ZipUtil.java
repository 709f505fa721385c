/*
 * Packs files into one zip, each under a single folder, copying them in 8 KB chunks through one
 * buffer and throwing any failure to the caller after closing the streams.
 */
package com.calnenex.osdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /** Writes the files into zip as folderName/name. */
    public static void ZipFiles(File zip, String folderName, File[] files) throws Exception {
        // An existing file at zip is overwritten.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            byte[] buf = new byte[8192];
            for (File file : files) {
                // Two files with the same name give the same entry name, which ZipOutputStream
                // rejects with an exception.
                out.putNextEntry(new ZipEntry(folderName + "/" + file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            out.close();
        }
    }
}

/*
 * Streams an existing PDF file to the Android print framework unchanged. onLayout only checks that
 * the path names a readable regular file, then reports a document named after that file. onWrite
 * copies the file's bytes into the descriptor the framework supplies. The path is the only state,
 * and each callback reads it again, so the file must stay in place from layout through write.
 */
package com.calnenex.print;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 描述:PrintDocumentAdapter示例，打印pdf文件。
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class PdfFilePrintDocumentAdapter extends PrintDocumentAdapter {
    /**
     * The constructor stores the path as given; it is checked only in onLayout.
     */
    String fileName;

    public PdfFilePrintDocumentAdapter(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        File file = new File(fileName);
        // No page count is set on the info, and passing true reports that the layout changed.
        if (file.exists() && file.isFile() && file.canRead()) {
            callback.onLayoutFinished(
                    new PrintDocumentInfo.Builder("" + file.getName())
                            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(),
                    true);
        } else {
            // A missing path, a directory and an unreadable file all end here with the same
            // failure.
            callback.onLayoutFailed("file error：fileName：" + fileName);
        }
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {

        InputStream input = null;
        OutputStream output = null;

        try {

            input = new FileInputStream(fileName);
            output = new FileOutputStream(destination.getFileDescriptor());

            // The requested pages are ignored: the whole file is copied in 1 KB chunks and
            // ALL_PAGES is reported to match. The loop ends when read returns -1 at end of file.
            byte[] buf = new byte[1024];
            int bytesRead;

            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }

            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

        } catch (FileNotFoundException ee) {
            //Catch file not found exception
            callback.onWriteFailed(ee.toString());
        } catch (Exception e) {
            //Catch exception
            callback.onWriteFailed(e.toString());
        } finally {
            // Both streams are closed however the copy ends; a close error is only printed, after
            // the callback already has its result.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

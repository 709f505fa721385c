/*
 * Prints a report generated by EcgData2Pdf instead of a stored file. setData must supply the
 * generator before printing starts, because both callbacks use it. onLayout records the attributes
 * the user chose and names the document from the generator's info(). onWrite passes those
 * attributes and the framework's output descriptor to the generator, which writes the document.
 */
package com.calnenex.print;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import com.calnenex.report.EcgData2Pdf;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 描述: 示例测试用的adapter
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class ReportTestAdapter extends PrintDocumentAdapter {
    Context appContext;
    EcgData2Pdf mEcgData2Pdf;
    /**
     * Set by the latest onLayout and read by onWrite, so rendering uses whatever the last
     * completed layout chose.
     */
    PrintAttributes printAttributes;

    public ReportTestAdapter(Context editContext) {
        appContext = editContext.getApplicationContext();
    }

    public void setData(EcgData2Pdf ecgData2Pdf) {
        this.mEcgData2Pdf = ecgData2Pdf;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        // Respond to cancellation request
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // Stored before success is reported, so the onWrite that follows renders with these
        // attributes.
        this.printAttributes = newAttributes;

        // Return print information to print framework
        callback.onLayoutFinished(
                new PrintDocumentInfo.Builder(mEcgData2Pdf.info())
                        .setContentType(
                                PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .build(), true);
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
        OutputStream output = null;
        try {
            output = new FileOutputStream(destination.getFileDescriptor());
            // The generator writes the whole document; the requested pages are not passed on, and
            // ALL_PAGES is reported afterwards.
            mEcgData2Pdf.output(output,printAttributes);

            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

        } catch (FileNotFoundException ee) {
            //Catch file not found exception
            callback.onWriteFailed(ee.toString());
        } catch (Exception e) {
            //Catch exception
            callback.onWriteFailed(e.toString());
        } finally {
            // The stream is closed after both success and failure; a close error is only printed.
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

}
